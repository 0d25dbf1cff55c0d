/*
 * Runs the SIM sync work off the main thread, then publishes its outcome into shared Compose state
 * and shows it in a toast. The caller is expected to set isSyncing to true beforehand, because run
 * clears it whether the work succeeds or fails.
 */
package vn.ap.simport.node

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.NodePrefs

class SyncSimsTask(
    private val context: Context,
    private val prefs: NodePrefs,
    private val lang: MutableState<String>,
    private val uiState: State<UiState>,
    private val isSyncing: MutableState<Boolean>,
    private val syncOk: MutableState<Boolean>,
    private val syncMsg: MutableState<String>,
) {
    suspend fun run() {
        // SyncSimsWork runs on Dispatchers.IO and yields a success flag and an error text; the
        // state writes and the Toast after it run back in the caller's context.
        val (ok, err) = withContext(Dispatchers.IO) { SyncSimsWork(prefs, lang, uiState) }
        isSyncing.value = false
        syncOk.value = ok
        // On failure the raw error text is shown after a cross mark and is not translated.
        syncMsg.value =
            if (ok) tr(
                lang.value,
                "✓ Đã lưu & đồng bộ cấu hình SIM thành công!",
                "✓ Saved & synced SIM config!",
                "✓ 已保存并同步 SIM 配置！"
            ) else "✕ $err"
        Toast.makeText(context, syncMsg.value, Toast.LENGTH_SHORT).show()
    }
}
