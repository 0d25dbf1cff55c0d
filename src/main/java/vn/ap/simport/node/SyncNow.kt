/*
 * Runs one manual sync. A heartbeat carrying battery level, charging state, app version, device
 * UID and any local SIM slot config is sent on the IO dispatcher, and its callbacks save account,
 * license and SIM slot data to prefs. The result then marks the shared runtime state as synced,
 * and a toast shows success or the returned message.
 */
package vn.ap.simport.node

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.network.SimPortApiClient

suspend fun syncNow(
    prefs: NodePrefs,
    context: Context,
    deviceInfo: DeviceIdentityInfo,
    appVersionName: String,
    lang: MutableState<String>,
    uiState: State<NodeUiState>
) {
    val result = withContext(Dispatchers.IO) {
        // A new client is built on each call, so the current server URL, token and language are
        // used.
        val apiClient = SimPortApiClient(prefs.serverUrl, prefs.nodeToken, lang.value)
        apiClient.sendHeartbeat(
            batteryPct   = uiState.value.batteryLevel,
            charging     = uiState.value.isCharging,
            appVersion   = appVersionName,
            localSimSlots = if (prefs.hasLocalSimConfig()) prefs.simSlotsJsonArray() else null,
            onAccountInfo = { uid, label, nodeCode, planCode, expiresOn ->
                prefs.saveAccountInfo(uid, label, nodeCode, planCode, expiresOn)
            },
            deviceUid = deviceInfo.fullUid,
            onLicenseInfo = { allowed, leaseUntilEpoch, maxWorkers, signedToken ->
                prefs.saveLocalLicense(allowed, leaseUntilEpoch, maxWorkers, signedToken)
            },
            onSlotsSync = { slots ->
                prefs.restoreSimSlotsFromServer(slots)
            }
        )
    }
    NodeRuntimeState.markSynced(result.first, result.second)
    // This is read only after markSynced, so prefs keep the time the runtime state just recorded.
    prefs.lastSyncTime = NodeRuntimeState.state.value.lastSyncTime
    Toast.makeText(context, if (result.first) "✓ Sync OK" else "✕ ${result.second}", Toast.LENGTH_SHORT).show()
}
