/*
 * Sends one heartbeat on the IO dispatcher to the scanned server, in the current language. Battery
 * level and charging state come from the UI state. SIM slot JSON is included only when a local SIM
 * config exists. Server replies go back through prefs callbacks that restore SIM slots and save
 * the license and account info.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.network.SimPortApiClient

/** Sends a heartbeat to the scanned server on the IO dispatcher. */
internal suspend fun scanHeartbeat(
    scannedUrl: String?,
    scannedToken: String?,
    appVersionName: String,
    prefs: NodePrefs,
    deviceInfo: DeviceIdentityInfo,
    lang: MutableState<String>,
    uiState: State<NodeUiState>,
): Unit = withContext(Dispatchers.IO) {
    // The !! operators throw NullPointerException before any request is made if the scanned URL or
    // token is null.
    SimPortApiClient(scannedUrl!!, scannedToken!!, lang.value).sendHeartbeat(
        batteryPct = uiState.value.batteryLevel,
        charging = uiState.value.isCharging,
        appVersion = appVersionName,
        localSimSlots = if (prefs.hasLocalSimConfig()) prefs.simSlotsJsonArray() else null,
        onSlotsSync = { prefs.restoreSimSlotsFromServer(it) },
        deviceUid = deviceInfo.fullUid,
        onLicenseInfo = { allowed, lease, workers, token -> prefs.saveLocalLicense(allowed, lease, workers, token) },
        onAccountInfo = prefs::saveAccountInfo,
    )
}
