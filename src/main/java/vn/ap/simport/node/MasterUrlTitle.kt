/*
 * Renders the Master URL heading through tr and a3_2.b; only the Vietnamese and English texts
 * include an example address.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun MasterUrlTitle(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Địa chỉ Trạm chủ (VD: http://192.168.1.100:8765)",
            "Master URL (e.g. http://192.168.1.100:8765)",
            "主节点地址"
        )
    )
}
