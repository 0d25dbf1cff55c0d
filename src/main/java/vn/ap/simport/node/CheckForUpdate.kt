/*
 * Asks the server for the latest app version on Dispatchers.IO and turns the answer into a
 * localized status message; only a newer version is stored in updateInfo, which
 * DownloadApkButtonLabel later dereferences.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.AppUpdateInfo
import vn.ap.simport.node.network.SimPortApiClient

internal suspend fun checkForUpdate(
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
    updateInfo: MutableState<AppUpdateInfo?>,
    updateCheckMsg: MutableState<String>
) {
    val info = withContext(Dispatchers.IO) {
        SimPortApiClient(url.value, token.value, lang.value).checkAppUpdate()
    }
    // Example: versionCode 151 stores info and reports the new version, while 150 or lower gets
    // the up-to-date text and leaves any info stored earlier in place.
    updateCheckMsg.value = when {
        info == null    -> tr(lang.value, "Không kiểm tra được phiên bản.", "Failed to check version.", "检查更新失败。")
        info.versionCode > CURRENT_VERSION_CODE -> { updateInfo.value = info; tr(lang.value, "Có bản mới v${info.versionName}: ${info.changelog}", "New v${info.versionName}", "发现新版本 v${info.versionName}") }
        else -> tr(lang.value, "Bạn đang dùng phiên bản mới nhất (v1.5.0).", "Up to date (v1.5.0).", "已是最新版本。")
    }
}
