/*
 * Renders the Copy button label from three translations passed to tr with langDelegate's value, on
 * one line.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun CopyButtonContent(langDelegate: MutableState<String>) {
    a3_2.b(
        text = tr(
            langDelegate.value,
            "Sao chép",
            "Copy",
            "复制"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
