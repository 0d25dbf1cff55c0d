/*
 * Label for the update download button, picking Vietnamese, English or Chinese text from the
 * current language state.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DownloadUpdateButtonLabel(private val lang: State<String>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(tr(lang.value, "Tải bản cập nhật (.apk)", "Download Update (.apk)", "下载更新 (.apk)"))
    }
}
