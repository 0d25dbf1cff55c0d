/*
 * Sends one heartbeat through a new SimPortApiClient built from prefs.serverUrl, prefs.nodeToken
 * and the value read from lang. It reports battery level, charging state, app version and
 * prefs.simSlotsJsonArray(), and returns the client's pair unchanged for SyncSimConfigAction to
 * split into ok and errMsg.
 */
package vn.ap.simport.node

import g0.c1_2
import g0.q2_2
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.network.SimPortApiClient

internal class SyncHeartbeatRequest(

    private val prefs: NodePrefs,

    private val appVersionName: String,

    private val lang: c1_2,

    private val uiState: q2_2,

) {

    suspend fun send(): Pair<Boolean, String> {

        val api = SimPortApiClient(prefs.serverUrl, prefs.nodeToken, `SimPortNodeApp$lambda$9`(lang))

        return api.sendHeartbeat(

            `SimPortNodeApp$lambda$3`(uiState).batteryLevel,

            `SimPortNodeApp$lambda$3`(uiState).isCharging,

            appVersionName,

            prefs.simSlotsJsonArray()

        )

    }

}
