/*
 * Renders the label of a guide toggle button; the text depends on showLocalGuide and the
 * language value in lang.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun GuideToggleButtonContent(showLocalGuide: MutableState<Boolean>, lang: MutableState<String>) {
    a3_2.b(
        text = if (showLocalGuide.value) {
            tr(
                lang.value,
                "Ẩn nguyên lý hoạt động",
                "Hide How It Works",
                "隐藏工作原理"
            )
        } else {
            tr(
                lang.value,
                "📖 Giới thiệu & Nguyên lý hoạt động Local LAN",
                "📖 How Local LAN Cluster Works",
                "📖 了解局域网集群原理"
            )
        },
        softWrap = false,
        maxLines = 1,
    )
}
