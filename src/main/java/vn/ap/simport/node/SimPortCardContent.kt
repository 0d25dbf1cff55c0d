/*
 * Renders a node's control card in Compose. It reads live service status from uiState and saved
 * settings from prefs. A switch starts or stops SimPortForegroundService through intents. Three
 * role buttons open a confirmation dialog that saves the chosen role and restarts the service. A
 * role-specific section shows the server URL, the local web address with cache stats and a clear
 * action, or the master LAN URL. Below that it lists sync time, battery and poll interval, today's
 * sent count, and a Setup button that runs syncNow in the caller's scope.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.LocalClusterDb
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.service.LocalHttpServer
import vn.ap.simport.node.service.SimPortForegroundService

/**
 * langState and uiState are passed unchanged to syncNow, so the card and the setup flow work
 * on the same state holders rather than copies of their values.
 */
@Composable
fun SimPortCardContent(
    prefs: NodePrefs,
    context: Context,
    info: DeviceIdentityInfo,
    langState: MutableState<String>,
    uiState: State<NodeUiState>,
    scope: CoroutineScope,
    appVersionName: String
) {
    // Reading both states through delegates means any change to either one recomposes the card.
    val currentLang by langState
    val currentUi by uiState

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(tr(currentLang, "Dịch vụ chạy nền", "Background Service", "后台服务"), fontWeight = FontWeight.Bold)
            val currentRunning = currentUi.running
            // The switch has no local state, so its position always follows currentUi.running.
            // Toggling it only sends an intent, and the switch moves once the service's running
            // flag changes in uiState.
            Switch(
                checked = currentRunning,
                onCheckedChange = { enabled ->
                    val intent = Intent(context, SimPortForegroundService::class.java)
                    if (enabled) {
                        context.startForegroundService(intent)
                    } else {
                        // Stopping sends the ACTION_STOP action through startService instead of
                        // calling stopService, so the service handles this action itself.
                        intent.action = SimPortForegroundService.ACTION_STOP
                        context.startService(intent)
                    }
                }
            )
        }

        val currentLastSyncTimeForLabel = currentUi.lastSyncTime
        // Because getLocalRole() is also a key, it is called on every recomposition. The
        // remembered value is therefore refreshed whenever the stored role differs from the cached
        // one. For example, confirming a switch from cloud to master clears the dialog state,
        // which recomposes the card, and the new key produces "master".
        val currentLocalRole = androidx.compose.runtime.remember(currentLastSyncTimeForLabel, prefs.localRole) { prefs.localRole }
        // The license is not remembered, so it is checked again on every recomposition.
        val currentLocalLicenseValid = prefs.isLocalLicenseValid(context, info.fullUid)
        // The IP is computed once while the card stays in composition, so a later network change
        // is not shown until the card is recreated.
        val currentLocalIp = androidx.compose.runtime.remember { LocalHttpServer.getLocalIpAddress() }

        // Role chosen by the user that still awaits confirmation
        val pendingRole = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }

        // A non-null value means a role button was tapped and the switch waits for confirmation.
        // Dismissing or cancelling resets it to null without saving anything.
        if (pendingRole.value != null) {
            val targetRole = pendingRole.value!!
            // On confirm, the role is written to prefs before the service is stopped and started
            // again. The dialog state is then cleared last.
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { pendingRole.value = null },
                title = { Text(tr(currentLang, "Xác nhận chuyển đổi vai trò", "Confirm Role Switch", "确认切换节点角色")) },
                text = { Text(tr(currentLang, "Bạn có chắc muốn chuyển vai trò thành: $targetRole?", "Are you sure you want to switch your node role to: $targetRole?", "确定要将节点切换为：$targetRole 吗？")) },
                confirmButton = {
                    androidx.compose.material3.TextButton(onClick = {
                        prefs.localRole = targetRole
                        context.stopService(android.content.Intent(context, SimPortForegroundService::class.java))
                        context.startForegroundService(android.content.Intent(context, SimPortForegroundService::class.java))
                        pendingRole.value = null
                    }) { Text(tr(currentLang, "Xác nhận", "Confirm", "确认")) }
                },
                dismissButton = {
                    androidx.compose.material3.TextButton(onClick = { pendingRole.value = null }) { Text(tr(currentLang, "Hủy", "Cancel", "取消")) }
                }
            )
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The buttons are always laid out in this order, with equal widths from weight(1f).
            listOf("cloud", "master", "worker").forEach { role ->
                val roleLabel = when (role) { "cloud" -> tr(currentLang, "☁️ Cloud", "☁️ Cloud", "☁️ 云端"); "worker" -> tr(currentLang, "📡 Worker", "📡 Worker", "📡 工作节点"); else -> tr(currentLang, "👑 Master", "👑 Master", "👑 主节点") }
                val isSelectedRole = currentLocalRole == role
                // Only the master button can be disabled, and only when the local license check
                // fails. This applies even when master is already the current role.
                val isEnabled = !(role == "master" && !currentLocalLicenseValid)

                if (isSelectedRole) {
                    // The current role gets a filled button with an empty onClick, so re-selecting
                    // the same role never opens the dialog.
                    Button(onClick = { }, enabled = isEnabled, modifier = Modifier.weight(1f)) { Text(roleLabel) }
                } else {
                    // Tapping another role only records it as pending; the role itself changes in
                    // the dialog.
                    OutlinedButton(onClick = { pendingRole.value = role }, enabled = isEnabled, modifier = Modifier.weight(1f)) { Text(roleLabel) }
                }
            }
        }

        // Master and worker labels ignore the connected flag. Connection state is only shown for
        // cloud and for any other role value that falls through to these branches.
        Text(
            text = when {
                currentLocalRole == "master" -> tr(currentLang, "👑 Trạm chủ LAN Độc lập (Không qua Server Web)", "👑 Standalone Local Master (Zero Cloud Server)", "👑 独立局域网主节点（不经云端）")
                currentLocalRole == "worker" -> tr(currentLang, "📡 Trạm vệ tinh LAN (Local Worker)", "📡 Local LAN Worker", "📡 局域网工作节点")
                currentUi.connected -> tr(currentLang, "● Đã kết nối máy chủ", "● Server Connected", "● 已连接服务器")
                else -> tr(currentLang, "● Mất kết nối / Chưa chạy", "● Disconnected / Idle", "● 未连接 / 空闲")
            },
            fontWeight = FontWeight.SemiBold,
            color = if (currentLocalRole != "cloud") Color(0xFF0F766E) else Color(if (currentUi.connected) 0xFF059669 else 0xFFDC2626)
        )

        // The detail section depends on the role: cloud shows the server URL, master shows its
        // local web UI and cache, and every other value falls to the LAN-master branch.
        if (currentLocalRole == "cloud") {
            Text("Server: ${prefs.serverUrl}")
        } else if (currentLocalRole == "master") {
            Text("Local Web UI: http://$currentLocalIp:${prefs.localPort}/", fontWeight = FontWeight.Bold, color = Color(0xFF0F766E))

            // The database helper and both state holders are remembered only inside the master
            // branch, so they are dropped when the role leaves master.
            val localDb = androidx.compose.runtime.remember { LocalClusterDb(context) }
            val refreshCounter = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(0) }
            val showClearCacheDialog = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
            // Stats are re-read when refreshCounter changes or a new sync time arrives. For
            // example, clearing the cache raises the counter from 0 to 1, which forces a fresh
            // query showing the emptied store.
            val dbStats = androidx.compose.runtime.remember(refreshCounter.value, currentUi.lastSyncTime) { localDb.getStorageStatsJson(context) }

            // Confirming deletes every message, closes the dialog, increments the counter so the
            // stats reload, and shows a short toast.
            if (showClearCacheDialog.value) {
                androidx.compose.material3.AlertDialog(
                    onDismissRequest = { showClearCacheDialog.value = false },
                    title = { Text(tr(currentLang, "Xóa bộ nhớ đệm cục bộ", "Clear Local Cache", "清除本地缓存")) },
                    text = { Text(tr(currentLang, "Bạn có chắc muốn xóa toàn bộ tin nhắn tạm lưu trên Máy Chủ Master Cục Bộ này không?", "Are you sure you want to permanently clear all stored SMS cache on this Local Master Node?", "确定要永久清空本机局域网主节点上的所有临时短信缓存吗？")) },
                    confirmButton = {
                        androidx.compose.material3.TextButton(onClick = {
                            localDb.resetAllCache()
                            showClearCacheDialog.value = false
                            refreshCounter.value++
                            android.widget.Toast.makeText(context, tr(currentLang, "Đã xóa sạch bộ nhớ tạm", "Local cache cleared", "已清除本地缓存"), android.widget.Toast.LENGTH_SHORT).show()
                        }) { Text(tr(currentLang, "Xác nhận xóa", "Confirm Clear", "确定清空")) }
                    },
                    dismissButton = {
                        androidx.compose.material3.TextButton(onClick = { showClearCacheDialog.value = false }) { Text(tr(currentLang, "Hủy", "Cancel", "取消")) }
                    }
                )
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The message count and size are read from dbStats for each language string, so
                // all variants show the same numbers.
                Text(
                    text = tr(currentLang, "💾 Bộ nhớ cục bộ: ${dbStats.optInt("total_messages")} tin (~${dbStats.optLong("size_kb")} KB)", "💾 Local Cache: ${dbStats.optInt("total_messages")} msgs (~${dbStats.optLong("size_kb")} KB)", "💾 本地缓存：${dbStats.optInt("total_messages")} 条 (~${dbStats.optLong("size_kb")} KB)"),
                    color = Color(0xFF475569),
                    style = MaterialTheme.typography.bodySmall
                )
                // This button only opens the confirmation dialog; nothing is deleted until the
                // dialog is confirmed.
                OutlinedButton(onClick = { showClearCacheDialog.value = true }) {
                    Text(tr(currentLang, "Xóa bộ nhớ tạm", "Clear Cache", "清除缓存"), fontSize = 11.sp, color = Color(0xFFEF5350), fontWeight = FontWeight.Bold)
                }
            }
        } else {
            val localMasterUrl = prefs.localMasterUrl
            // A blank master URL is shown as "-" instead of an empty label.
            Text("Master LAN: ${if (localMasterUrl.isBlank()) "-" else localMasterUrl}")
        }

        // A value of "-" in uiState falls back to the stored prefs.lastSyncTime. For example, with
        // uiState "-" and prefs "10:05", the label shows "10:05".
        val syncTimeDisplay = if (currentUi.lastSyncTime != "-") currentUi.lastSyncTime else prefs.lastSyncTime
        Text(
            tr(currentLang, "Cập nhật lần cuối: $syncTimeDisplay", "Last sync: $syncTimeDisplay", "最后同步时间：$syncTimeDisplay")
        )

        // Battery display
        Text("Battery: ${currentUi.batteryLevel}% ${if (currentUi.isCharging) "⚡" else ""} · Poll: ${currentUi.nextPollSec}s")

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(
                tr(currentLang, "Đã gửi hôm nay: ${currentUi.sentToday}", "Sent today: ${currentUi.sentToday}", "今日已发：${currentUi.sentToday}")
            )
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Setup runs as a coroutine in the caller-supplied scope, so it is not
                        // cancelled with the card's own composition.
                        syncNow(prefs, context, info, appVersionName, langState, uiState)
                    }
                }
            ) { Text(tr(currentLang, "Cài đặt", "Setup", "设置")) }
        }
    }
}
