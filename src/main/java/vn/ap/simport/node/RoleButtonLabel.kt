/*
 * Shows a role name unchanged on a single line with no wrapping.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable

@Composable
internal fun RoleButtonLabel(rl: String) {
    androidx.compose.material3.Text(text = rl, softWrap = false, maxLines = 1)
}
