/*
 * Renders the Copy button label from three translations passed to tr with lang's value, on
 * one line.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState


@Composable
internal fun CopyButtonContent(lang: MutableState<String>) {
    Text(
        text = tr(
            lang.value,
            "Sao chép",
            "Copy",
            "复制"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
