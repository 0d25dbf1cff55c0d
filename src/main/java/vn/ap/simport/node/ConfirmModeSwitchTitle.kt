/*
 * Renders the mode-switch confirmation title by giving tr the current lang value and three
 * translations, then passing the result to a3_2.b.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun ConfirmModeSwitchTitle(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Xác nhận chuyển chế độ",
            "Confirm Mode Switch",
            "确认切换模式"
        )
    )
}
