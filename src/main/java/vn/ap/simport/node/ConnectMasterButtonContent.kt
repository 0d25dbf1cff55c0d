/*
 * Renders the Connect Master button label in three translations chosen through tr with
 * langDelegate's current value.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun ConnectMasterButtonContent(langDelegate: MutableState<String>) {
    a3_2.b(
        text = tr(
            langDelegate.value,
            "Kết nối Trạm chủ",
            "Connect Master",
            "连接主节点"
        ),
        softWrap = false,
        maxLines = 1,
    )
}
