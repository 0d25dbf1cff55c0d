/*
 * Runs the network fetch on the IO dispatcher, then compares the server's versionCode with the
 * running app's and writes exactly one status message to updateCheckMsg; updateInfo is written
 * only when the server reports a strictly newer build.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.AppUpdateInfo

/** Queries update metadata and writes a localized check result. */
internal suspend fun checkForUpdates(
    appVersionCode: Int,
    appVersionName: String,
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
    updateInfo: MutableState<AppUpdateInfo?>,
    updateCheckMsg: MutableState<String>,
) {
    val info = withContext(Dispatchers.IO) {
        fetchUpdateInfo(url, token, lang)
    }
    val message = when {
        // A null info reports failure and leaves updateInfo unchanged.
        info == null -> tr(lang.value,
            "Không kiểm tra được phiên bản.",
            "Failed to check version.",
            "检查更新失败。")
        // The comparison is strict, so equal codes (server 12, app 12) fall through to the
        // up-to-date branch.
        info.versionCode > appVersionCode -> {
            updateInfo.value = info
            tr(lang.value,
                "Có bản mới v${info.versionName}: ${info.changelog}",
                "New v${info.versionName}",
                "发现新版本 v${info.versionName}")
        }
        else -> tr(lang.value,
            "Bạn đang dùng phiên bản mới nhất (v$appVersionName).",
            "Up to date (v$appVersionName).",
            "已是最新版本。")
    }
    updateCheckMsg.value = message
}
