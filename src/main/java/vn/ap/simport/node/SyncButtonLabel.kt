/*
 * Shows one of two button captions, chosen by the value read from isSyncing. Each caption is given
 * to tr in Vietnamese, English and Chinese, together with the value read from lang.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SyncButtonLabel(
    private val isSyncing: MutableState<Boolean>,
    private val lang: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (isSyncing.value) tr(
                lang.value,
                "Đang đồng bộ...",
                "Syncing...",
                "正在同步..."
            ) else tr(
                lang.value,
                "Xác nhận & Đồng bộ SIM lên Server",
                "Confirm & Sync SIMs to Server",
                "确认并同步 SIM 配置"
            )
        )
    }
}
