/*
 * Renders the master LAN key heading via tr and a3_2.b, and every translation keeps the literal
 * "spl_..." prefix hint.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun MasterKeyTitle(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "Khóa LAN từ Trạm chủ (spl_...)",
            "Master LAN Key (spl_...)",
            "主节点密钥 (spl_...)"
        )
    )
}
