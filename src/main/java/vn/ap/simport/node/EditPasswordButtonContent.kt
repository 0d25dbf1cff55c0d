/*
 * Renders the edit-password button label, translated through tr with lang's value, and
 * asks for one unwrapped line.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun EditPasswordButtonContent(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "🔓 Sửa MK",
            "🔓 Edit Pass",
            "🔓 修改密码"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
