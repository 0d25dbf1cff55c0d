/*
 * Renders role text exactly as RoleButtonLabel does: one line, no wrapping.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable

@Composable
internal fun RoleOutlinedLabel(label: String) {
    androidx.compose.material3.Text(text = label, softWrap = false, maxLines = 1)
}
