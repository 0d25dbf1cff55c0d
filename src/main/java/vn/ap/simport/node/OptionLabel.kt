/*
 * Shows a carrier chip's label text exactly as passed, untranslated.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun OptionLabel(label: String) {
    Text(text = label)
}
