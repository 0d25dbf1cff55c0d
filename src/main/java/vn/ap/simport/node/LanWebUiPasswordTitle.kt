/*
 * Renders the optional LAN Web UI password heading by passing lang's value and three
 * translations through tr to a3_2.b.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun LanWebUiPasswordTitle(lang: MutableState<String>) {
    a3_2.b(
        text = tr(
            lang.value,
            "🔒 Mật khẩu Web UI nội bộ (tùy chọn)",
            "🔒 LAN Web UI Password (optional)",
            "🔒 局域网控制台密码（可选）"
        )
    )
}
