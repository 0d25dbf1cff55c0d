/*
 * Sends one heartbeat as a connectivity test, using a client built from the current URL, token and
 * language values, and reports the outcome through saved-message state and a short Toast.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.network.SimPortApiClient

internal suspend fun runPingTest(
    context: Context,
    prefs: NodePrefs,
    url: MutableState<String>,
    token: MutableState<String>,
    lang: MutableState<String>,
    uiState: State<NodeUiState>,
    savedMsg: MutableState<String>
) {
    val (ok, msg) = withContext(Dispatchers.IO) {
        // Sends battery level, charging state, the app's version name and the SIM slots JSON,
        // and returns a pair that is destructured into ok and msg.
        SimPortApiClient(url.value, token.value, lang.value).sendHeartbeat(uiState.value.batteryLevel, uiState.value.isCharging, CURRENT_VERSION_NAME, prefs.simSlotsJsonArray())
    }
    savedMsg.value = if (ok) "✓ Ping OK: ${msg}" else "✕ Ping Failed: ${msg}"
    // After withContext returns, this runs on the caller's dispatcher, so call it from the main
    // thread; exceptions from sendHeartbeat are not caught here.
    Toast.makeText(context, savedMsg.value, Toast.LENGTH_SHORT).show()
}
