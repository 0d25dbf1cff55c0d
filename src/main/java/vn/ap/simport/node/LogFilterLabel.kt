/*
 * Shows the fixed label string given at construction, with no language lookup.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class LogFilterLabel(private val label: String) {
    @Composable
    operator fun invoke() {
        Text(label)
    }
}
