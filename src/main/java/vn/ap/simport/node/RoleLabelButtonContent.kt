/*
 * Shows the caller's roleLabel unchanged, without tr, on one unwrapped line.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import d0.a3_2

@Composable
internal fun RoleLabelButtonContent(roleLabel: String) {
    a3_2.b(
        text = roleLabel,
        softWrap = false,
        maxLines = 1,
    )
}
