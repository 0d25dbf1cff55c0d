/*
 * Renders the save-password button label; the English and Chinese texts are shorter than the
 * Vietnamese one.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun SavePasswordButtonContent(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "💾 Lưu MK",
            "💾 Save",
            "💾 保存"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
