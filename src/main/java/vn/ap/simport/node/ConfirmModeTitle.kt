/*
 * Renders the dialog title via tr from the current language value, and recomposes when that state
 * changes.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "Xác nhận chuyển chế độ" title for the mode-switch dialog. */
@Composable
internal fun ConfirmModeTitle(lang: MutableState<String>) {
    androidx.compose.material3.Text(
        text = tr(lang.value, "Xác nhận chuyển chế độ", "Confirm Mode Switch", "确认切换模式")
    )
}
