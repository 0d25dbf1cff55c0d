/*
 * Draws the app update card inside a column scope: a title that includes the version name, a check
 * button, a status line, and a row holding the download/install and open buttons. The row appears
 * only when updateInfoOf returns info whose apkUrl is not empty. The holders lang, updateCheckMsg,
 * url, token and updateInfo are shared by drawing and clicking. Click handlers set the status text
 * through setUpdateCheckMsg and launch checkForUpdates or installUpdate on scope. Later passes
 * read the holders back.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import vn.ap.simport.node.data.AppUpdateInfo

/** Content of the app update card: title, check button, status message and download / open buttons. */
internal class UpdateCardContent(
    private val appVersionName: String,
    private val scope: CoroutineScope,
    private val appVersionCode: Int,
    private val lang: MutableState<String>,
    private val updateCheckMsg: MutableState<String>,
    private val url: MutableState<String>,
    private val token: MutableState<String>,
    private val updateInfo: MutableState<AppUpdateInfo?>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The constructor properties are copied into locals so that the click lambdas built below
        // capture these values directly.
        val versionName = appVersionName
        val coroutineScope = scope
        val versionCode = appVersionCode
        val langState = lang
        val checkMsgState = updateCheckMsg
        val urlState = url
        val tokenState = token
        val updateInfoState = updateInfo
        val ctx = context

        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The version is embedded in all three title texts; for example, versionName "1.4.2" gives
            // "App Update (v1.4.2)" in English.
            Text(
                tr(langOf(langState), "Cập nhật ứng dụng (v$versionName)", "App Update (v$versionName)", "应用更新 (v$versionName)"),
                fontWeight = FontWeight.Bold,
            )

            OutlinedButton(onClick = {
                onCheckClick(coroutineScope, langState, checkMsgState, versionCode, versionName, urlState, tokenState, updateInfoState)
            }) { CheckUpdatesButtonContent(langState) }
            // An empty status string draws no Text at all, so the card shrinks until a handler sets a
            // message.
            if (updateCheckMsgOf(checkMsgState).length > 0) {
                val message = updateCheckMsgOf(checkMsgState)
                Text(message, style = MaterialTheme.typography.bodySmall)
            }
            // The buttons need both a non-null info and a non-empty apkUrl; the `!!` relies on the
            // null check just above it.
            if (updateInfoOf(updateInfoState) != null) {
                val info: AppUpdateInfo = updateInfoOf(updateInfoState)!!
                if (info.apkUrl.length > 0) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The install lambda is rebuilt only when ctx or coroutineScope changes; the
                        // holders it receives are the same objects on every pass.
                        Button(onClick = {
                            onInstallClick(ctx, coroutineScope, updateInfoState, langState, checkMsgState, urlState, tokenState)
                        }) { DownloadInstallButtonContent(langState, updateInfoState) }
                        // The open lambda depends only on ctx, because it reads updateInfo at click time.
                        OutlinedButton(onClick = { onOpenApkUrlClick(ctx, updateInfoState) }) { BrowserDownloadButtonContent(langState) }
                    }
                }
            }
        }
    }

    /**
     * The status text is set to the localized "Checking..." message before the task is launched,
     * so it shows at once. checkForUpdates receives the version code and name plus the url, token,
     * lang, updateInfo and updateCheckMsg holders, and is launched on scope.
     */
    private fun onCheckClick(
        scope: CoroutineScope,
        lang: MutableState<String>,
        updateCheckMsg: MutableState<String>,
        appVersionCode: Int,
        appVersionName: String,
        url: MutableState<String>,
        token: MutableState<String>,
        updateInfo: MutableState<AppUpdateInfo?>,
    ) {
        setUpdateCheckMsg(updateCheckMsg, tr(langOf(lang), "Đang kiểm tra...", "Checking...", "正在检查..."))
        scope.launch { checkForUpdates(appVersionCode, appVersionName, url, token, lang, updateInfo, updateCheckMsg) }
    }

    /**
     * The `!!` requires updateInfo to be non-null when clicked; the button is only drawn when it
     * was non-null during drawing.
     */
    private fun onInstallClick(
        context: Context,
        scope: CoroutineScope,
        updateInfo: MutableState<AppUpdateInfo?>,
        lang: MutableState<String>,
        updateCheckMsg: MutableState<String>,
        url: MutableState<String>,
        token: MutableState<String>,
    ) {
        val info: AppUpdateInfo = updateInfoOf(updateInfo)!!
        // Without the install-unknown-apps permission, the handler only sets a localized
        // instruction and opens the per-package settings screen. FLAG_ACTIVITY_NEW_TASK is added
        // because context may not be an Activity. runCatching swallows a failed launch. The early
        // return means nothing is downloaded, and the user must tap again after granting.
        if (!context.packageManager.canRequestPackageInstalls()) {
            setUpdateCheckMsg(
                updateCheckMsg,
                tr(
                    langOf(lang),
                    "Vui lòng bật quyền 'Cho phép cài đặt ứng dụng không xác định' cho SimPort Node rồi bấm Tải & Cài đặt lại.",
                    "Please enable 'Install unknown apps' permission for SimPort Node, then tap Download & Install again.",
                    "请先授予 SimPort Node 安装未知应用权限，然后重试。",
                ),
            )
            runCatching {
                context.startActivity(
                    Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            return
        }
        // With permission, the status becomes the downloading message before installUpdate
        // starts, so the user sees progress right away.
        setUpdateCheckMsg(
            updateCheckMsg,
            tr(langOf(lang), "Đang tải & xác thực SHA-256...", "Downloading & verifying SHA-256...", "正在下载并校验 SHA-256..."),
        )
        scope.launch { installUpdate(context, info, url, token, lang, updateCheckMsg) }
    }

    /**
     * All of this, including the `!!`, runs inside runCatching, so missing info, a bad URI or no
     * viewer app ends silently with nothing opened.
     */
    private fun onOpenApkUrlClick(context: Context, updateInfo: MutableState<AppUpdateInfo?>) {
        runCatching {
            val info: AppUpdateInfo = updateInfoOf(updateInfo)!!
            val uri = Uri.parse(info.apkUrl)
            context.startActivity(Intent("android.intent.action.VIEW", uri))
        }
    }

    private fun langOf(lang: MutableState<String>): String = lang.value

    private fun updateCheckMsgOf(updateCheckMsg: MutableState<String>): String = updateCheckMsg.value

    private fun updateInfoOf(updateInfo: MutableState<AppUpdateInfo?>): AppUpdateInfo? = updateInfo.value

    private fun setUpdateCheckMsg(updateCheckMsg: MutableState<String>, message: String) {
        updateCheckMsg.value = message
    }
}
