/*
 * Renders the Connect Master button label in three translations chosen through tr with
 * lang's current value.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun ConnectMasterButtonContent(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Kết nối Trạm chủ",
            "Connect Master",
            "连接主节点"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
