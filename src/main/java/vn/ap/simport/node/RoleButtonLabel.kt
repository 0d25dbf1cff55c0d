/*
 * Shows a role name unchanged on a single line with no wrapping.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable

@Composable
internal fun RoleButtonLabel(label: String) {
    androidx.compose.material3.Text(text = label, softWrap = false, maxLines = 1)
}
