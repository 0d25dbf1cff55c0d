/*
 * Renders the Rotate key button label from three translations passed to tr, requesting no wrapping
 * and one line.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun RotateButtonContent(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Đổi Key",
            "Rotate",
            "更换密钥"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
