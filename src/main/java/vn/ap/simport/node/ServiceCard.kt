/*
 * Renders the background-service card: a switch that starts or stops SimPortForegroundService,
 * readouts for connection, sync, battery and daily sends, and a manual sync button. The card only
 * reads uiState. The switch acts through toggleService and the button through syncNow, and their
 * effects appear only once NodeRuntimeState or the service publishes a new state. The last sync
 * time falls back to the value saved in prefs until this session records its own.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.network.SimPortApiClient
import vn.ap.simport.node.service.SimPortForegroundService

/**
 * Service toggle + status card content.
 */
@Composable
fun ColumnScope.ServiceCard(
    prefs: NodePrefs,
    context: Context,
    langState: MutableState<String>,
    uiState: State<NodeUiState>,
    scope: CoroutineScope
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr(langState.value, "Dịch vụ chạy nền", "Background Service", "后台服务"),
                fontWeight = FontWeight.Bold
            )
            // The switch is not flipped locally: checked follows uiState.value.running, so it
            // moves only after the service reports that it is running or stopped.
            Switch(
                checked = uiState.value.running,
                onCheckedChange = { run -> toggleService(context, run) }
            )
        }
        Text(
            if (uiState.value.connected) {
                tr(langState.value, "● Đã kết nối máy chủ", "● Server Connected", "● 已连接服务器")
            } else {
                tr(langState.value, "● Mất kết nối / Chưa chạy", "● Disconnected / Idle", "● 未连接 / 空闲")
            },
            color = Color(if (uiState.value.connected) 0xFF059669 else 0xFFDC2626),
            fontWeight = FontWeight.SemiBold
        )
        Text("Server: ${prefs.serverUrl}")
        // The runtime state shows "-" until the first sync of this session
        val lastSyncTime = if (uiState.value.lastSyncTime != "-") {
            uiState.value.lastSyncTime
        } else {
            prefs.lastSyncTime
        }
        Text(
            tr(
                langState.value,
                "Cập nhật lần cuối: $lastSyncTime",
                "Last sync: $lastSyncTime",
                "最后同步时间：$lastSyncTime"
            )
        )
        // The lightning mark is added only while charging. For example, 80% while charging with a
        // 30s poll reads "Battery: 80% ⚡ · Poll: 30s".
        Text(
            "Battery: ${uiState.value.batteryLevel}% " +
                (if (uiState.value.isCharging) "⚡" else "") +
                " · Poll: ${uiState.value.nextPollSec}s"
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr(
                    langState.value,
                    "Đã gửi hôm nay: ${uiState.value.sentToday}",
                    "Sent today: ${uiState.value.sentToday}",
                    "今日已发：${uiState.value.sentToday}"
                )
            )
            OutlinedButton(onClick = { syncNow(scope, prefs, context, langState, uiState) }) {
                Text(tr(langState.value, "Đồng bộ ngay", "Sync Now", "立即同步"))
            }
        }
    }
}

/**
 * Starting uses startForegroundService. Stopping sends a plain startService carrying the
 * ACTION_STOP action, so the running service gets the stop request as a command instead of being
 * stopped from here.
 */
private fun toggleService(context: Context, run: Boolean) {
    val intent = Intent(context, SimPortForegroundService::class.java)
    if (run) {
        context.startForegroundService(intent)
    } else {
        intent.action = SimPortForegroundService.ACTION_STOP
        context.startService(intent)
    }
}

private fun syncNow(
    scope: CoroutineScope,
    prefs: NodePrefs,
    context: Context,
    langState: MutableState<String>,
    uiState: State<NodeUiState>
) {
    // The sync runs in the caller's scope, so if that scope is cancelled the request and its toast
    // are dropped.
    scope.launch {
        // Heartbeat goes over the network, so it runs off the main thread
        val (ok, error) = withContext(Dispatchers.IO) {
            // Battery and charging values are read from uiState when the IO block runs, so the
            // heartbeat reports the state shown at that moment.
            SimPortApiClient(prefs.serverUrl, prefs.nodeToken, langState.value)
                .sendHeartbeat(
                    uiState.value.batteryLevel,
                    uiState.value.isCharging,
                    CURRENT_VERSION_NAME,
                    prefs.simSlotsJsonArray()
                )
        }
        // markSynced must come first, because the next line copies the lastSyncTime it sets into
        // prefs. The card's fallback reads that saved value before the session's first sync.
        NodeRuntimeState.markSynced(ok, error)
        prefs.lastSyncTime = NodeRuntimeState.state.value.lastSyncTime
        // On failure the toast shows the error returned by sendHeartbeat; on success it shows a
        // fixed confirmation.
        Toast.makeText(context, if (ok) "✓ Sync OK" else "✕ $error", Toast.LENGTH_SHORT).show()
    }
}
