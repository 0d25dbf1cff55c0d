/*
 * Shows a role chip's label text exactly as passed, untranslated.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RoleLabel(label: String) {
    Text(text = label)
}
