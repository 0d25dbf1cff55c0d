/*
 * Renders the Cancel label by giving tr the current lang value plus Vietnamese, English
 * and Chinese texts, then handing the result to a3_2.b.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun CancelButtonContent(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Hủy",
            "Cancel",
            "取消"
        )
    )
}
