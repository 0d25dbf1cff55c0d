/*
 * Sends one heartbeat through a fresh SimPortApiClient built from scannedUrl, scannedToken and
 * lang.value, running on the IO dispatcher.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.network.SimPortApiClient

suspend fun sendQrHeartbeat(scannedUrl: String?, scannedToken: String?, prefs: NodePrefs, lang: MutableState<String>, uiState: State<NodeUiState>): Unit = withContext(Dispatchers.IO) {
    // Both scanned values must be non-null or !! throws; battery data come from the current
    // uiState snapshot.
    SimPortApiClient(scannedUrl!!, scannedToken!!, lang.value).sendHeartbeat(uiState.value.batteryLevel, uiState.value.isCharging, CURRENT_VERSION_NAME, prefs.simSlotsJsonArray())
}
