/*
 * Builds a SimPortApiClient from the current url, token and language values and sends one
 * heartbeat. It carries the battery level, charging flag, app version, device uid and, when a
 * local SIM config exists, the slot list. Server data comes back through two callbacks that write
 * to NodePrefs: one restores the SIM slots, the other saves the license fields. The pair from
 * sendHeartbeat is returned unchanged.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.json.JSONArray
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.network.SimPortApiClient

object HeartbeatRequest {
    suspend fun send(
        prefs: NodePrefs,
        deviceInfo: DeviceIdentityInfo,
        appVersionName: String,
        url: MutableState<String>,
        token: MutableState<String>,
        lang: MutableState<String>,
        uiState: State<NodeUiState>,
    ): Pair<Boolean, String> {
        val apiClient = SimPortApiClient(
            url.value,
            token.value,
            lang.value,
        )
        // The UI state is read once, so the battery level and the charging flag come from the same
        // snapshot.
        val currentUiState = uiState.value

        val simSlotsJson: JSONArray? = if (prefs.hasLocalSimConfig()) {
            prefs.simSlotsJsonArray()
        } else {
            null
        }

        return apiClient.sendHeartbeat(
            batteryPct = currentUiState.batteryLevel,
            charging = currentUiState.isCharging,
            appVersion = appVersionName,
            localSimSlots = simSlotsJson,
            onSlotsSync = { slotsJson -> prefs.restoreSimSlotsFromServer(slotsJson) },
            deviceUid = deviceInfo.fullUid,
            onLicenseInfo = { allowed, leaseUntilEpoch, maxWorkers, signedToken ->
                prefs.saveLocalLicense(allowed, leaseUntilEpoch, maxWorkers, signedToken)
            },
        )
    }
}
