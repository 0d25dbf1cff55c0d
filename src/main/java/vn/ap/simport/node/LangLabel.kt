/*
 * Shows the fixed label string passed in at construction, without translation.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class LangLabel(private val label: String) {
    @Composable
    operator fun invoke() {
        Text(label)
    }
}
