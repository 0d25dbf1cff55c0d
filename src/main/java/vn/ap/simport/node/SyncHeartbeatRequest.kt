/*
 * Sends one heartbeat through a new SimPortApiClient built from prefs.serverUrl, prefs.nodeToken
 * and the value read from lang. It reports battery level, charging state, app version and
 * prefs.simSlotsJsonArray(), and returns the client's pair unchanged for SyncSimConfigAction to
 * split into ok and errMsg.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.network.SimPortApiClient

internal class SyncHeartbeatRequest(

    private val prefs: NodePrefs,

    private val appVersionName: String,

    private val lang: MutableState<String>,

    private val uiState: State<NodeUiState>,

) {

    suspend fun send(): Pair<Boolean, String> {

        val api = SimPortApiClient(prefs.serverUrl, prefs.nodeToken, lang.value)

        return api.sendHeartbeat(

            uiState.value.batteryLevel,

            uiState.value.isCharging,

            appVersionName,

            prefs.simSlotsJsonArray()

        )

    }

}
