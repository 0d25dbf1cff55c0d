/*
 * Runs a manual ping. It sends a heartbeat on the IO dispatcher, then stores a success or failure
 * message in savedMsg and shows it as a short toast.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs

class PingNodeAction(
    private val context: Context,
    private val prefs: NodePrefs,
    private val deviceInfo: DeviceIdentityInfo,
    private val appVersionName: String,
    private val url: MutableState<String>,
    private val token: MutableState<String>,
    private val lang: MutableState<String>,
    private val uiState: State<NodeUiState>,
    private val savedMsg: MutableState<String>,
) {
    suspend fun execute() {
        // withContext resumes on the caller's dispatcher, so the savedMsg write and the Toast run
        // there and not on IO.
        val response = withContext(Dispatchers.IO) {
            HeartbeatRequest.send(
                prefs = prefs,
                deviceInfo = deviceInfo,
                appVersionName = appVersionName,
                url = url,
                token = token,
                lang = lang,
                uiState = uiState,
            )
        }
        // The first value of the pair is the success flag and the second is the message. For
        // example, (true, "ok") becomes "✓ Ping OK: ok".
        savedMsg.value = if (response.first) "✓ Ping OK: " + response.second else "✕ Ping Failed: " + response.second
        Toast.makeText(context, savedMsg.value, Toast.LENGTH_SHORT).show()
    }
}
