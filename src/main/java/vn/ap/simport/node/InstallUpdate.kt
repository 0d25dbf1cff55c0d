/*
 * Downloads the update into the app cache through downloadApk on the IO dispatcher and, only when
 * verification passes, hands the file to the system installer as a content URI; every outcome is
 * written to updateCheckMsg.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.AppUpdateInfo

/** Downloads an APK and opens Android's package installer from FileProvider. */
internal suspend fun installUpdate(
    context: Context,
    info: AppUpdateInfo,
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
    updateCheckMsg: MutableState<String>,
) {
    // The file name carries versionCode, so versionCode 12 gives simport-update-12.apk.
    val apkFile = File(context.cacheDir, "simport-update-${info.versionCode}.apk")
    val (verified, error) = withContext(Dispatchers.IO) {
        downloadApk(info, apkFile, url, token, lang)
    }

    // On a failed download the returned error text is shown and no installer is launched.
    if (!verified) {
        updateCheckMsg.value = "✕ $error"
        return
    }
    updateCheckMsg.value = tr(lang.value,
        "✓ Xác thực SHA-256 hợp lệ! Đang mở trình cài đặt...",
        "✓ SHA-256 verified! Opening installer...",
        "✓ 校验通过，正在打开安装程序...")
    runCatching {
        // The authority must match a FileProvider declared as packageName plus .fileprovider that
        // can serve cacheDir, or getUriForFile throws and onFailure reports it.
        val uri = FileProvider.getUriForFile(
            context, context.packageName + ".fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK allows starting from a non-Activity context; the read grant lets the
            // installer open the URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }.onFailure { ex ->
        updateCheckMsg.value = "✕ ${ex.message ?: "Installer error"}"
    }
}
