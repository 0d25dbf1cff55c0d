package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import vn.ap.simport.node.data.AppUpdateInfo
import vn.ap.simport.node.network.SimPortApiClient

/** Fetches the current update info from the server. */
internal suspend fun fetchUpdateInfo(
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
): AppUpdateInfo? =
    SimPortApiClient(url.value, token.value, lang.value).checkAppUpdate()
