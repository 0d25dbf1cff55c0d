/*
 * Asks the server for the latest app version on Dispatchers.IO and turns the answer into a
 * localized status message; only a newer version is stored in updateInfoDelegate, which
 * DownloadApkButtonLabel later dereferences.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.AppUpdateInfo
import vn.ap.simport.node.network.SimPortApiClient

internal suspend fun checkForUpdate(
    urlDelegate: MutableState<String>,
    tokenDelegate: MutableState<String>,
    langDelegate: MutableState<String>,
    updateInfoDelegate: MutableState<AppUpdateInfo?>,
    updateCheckMsgDelegate: MutableState<String>
) {
    val info = withContext(Dispatchers.IO) {
        SimPortApiClient(urlDelegate.value, tokenDelegate.value, langDelegate.value).checkAppUpdate()
    }
    // Example: versionCode 151 stores info and reports the new version, while 150 or lower gets
    // the up-to-date text and leaves any info stored earlier in place.
    updateCheckMsgDelegate.value = when {
        info == null    -> tr(langDelegate.value, "Không kiểm tra được phiên bản.", "Failed to check version.", "检查更新失败。")
        // 150 is the version code of this build (v1.5.0)
        info.versionCode > 150 -> { updateInfoDelegate.value = info; tr(langDelegate.value, "Có bản mới v${info.versionName}: ${info.changelog}", "New v${info.versionName}", "发现新版本 v${info.versionName}") }
        else -> tr(langDelegate.value, "Bạn đang dùng phiên bản mới nhất (v1.5.0).", "Up to date (v1.5.0).", "已是最新版本。")
    }
}
