/*
 * Same body as RoleLabelButtonContent: roleLabel passes straight to a3_2.b on one line.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import d0.a3_2

@Composable
internal fun RoleLabelOutlinedButtonContent(roleLabel: String) {
    a3_2.b(
        text = roleLabel,
        softWrap = false,
        maxLines = 1,
    )
}
