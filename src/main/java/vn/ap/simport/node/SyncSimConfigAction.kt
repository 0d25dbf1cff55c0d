/*
 * Runs a heartbeat on Dispatchers.IO, then sets isSyncing to false, stores the outcome in syncOk
 * and a result line in syncMsg, and shows that line in a short Toast.
 */
package vn.ap.simport.node

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeUiState

internal class SyncSimConfigAction(

    private val context: android.content.Context,

    private val prefs: NodePrefs,

    private val appVersionName: String,

    private val lang: MutableState<String>,

    private val uiState: State<NodeUiState>,

    private val isSyncing: MutableState<Boolean>,

    private val syncOk: MutableState<Boolean>,

    private val syncMsg: MutableState<String>

) {

    suspend fun run() {

        // If send() throws, run() leaves here, and none of the state writes or the toast below
        // happen.
        val (ok, errMsg) =
            withContext(Dispatchers.IO) {
                SyncHeartbeatRequest(prefs, appVersionName, lang, uiState).send()
            }

        isSyncing.value = false

        syncOk.value = ok

        // A failed send puts the client's message after a cross, e.g. errMsg "timeout" gives "✕
        // timeout". A success line comes from tr in three languages.
        syncMsg.value = if (ok) {
            tr(
                lang.value,
                "✓ Đã lưu & đồng bộ cấu hình SIM thành công!",
                "✓ Saved & synced SIM config!",
                "✓ 已保存并同步 SIM 配置！"
            )
        } else {
            "✕ $errMsg"
        }

        // syncMsg is read here only after it has been given the new
        // line, so the toast carries the message just written.
        android.widget.Toast.makeText(
            context,
            syncMsg.value,
            android.widget.Toast.LENGTH_SHORT
        ).show()

    }

}
