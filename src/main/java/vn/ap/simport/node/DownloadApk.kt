package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import java.io.File
import vn.ap.simport.node.data.AppUpdateInfo
import vn.ap.simport.node.network.SimPortApiClient

/** Downloads and SHA-256 verifies one APK update. */
internal suspend fun downloadApk(
    info: AppUpdateInfo,
    apkFile: File,
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
): Pair<Boolean, String?> =
    SimPortApiClient(url.value, token.value, lang.value)
        .downloadAndVerifyApk(info.apkUrl, info.sha256, apkFile)
