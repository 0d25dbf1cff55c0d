/*
 * Renders the download-and-install button label, appending the pending update's versionName to
 * each language variant handed to tr.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import vn.ap.simport.node.data.AppUpdateInfo

/** Label of the "download & install" button for the pending update. */
@Composable
internal fun RowScope.DownloadInstallButtonContent(
    lang: MutableState<String>,
    updateInfo: MutableState<AppUpdateInfo?>,
) {
    // updateInfo.value must be non-null while this is composed, or the !! throws before tr runs.
    Text(
        tr(
            lang.value,
            "Tải & Cài đặt v" + updateInfo.value!!.versionName,
            "Download & Install v" + updateInfo.value!!.versionName,
            "下载并安装 v" + updateInfo.value!!.versionName,
        )
    )
}
