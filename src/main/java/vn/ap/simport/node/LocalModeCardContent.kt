/*
 * Renders the local-network section of a settings card, where the user picks a node role,
 * configures a master node, or points a worker node at a master. Role changes go through a
 * confirmation dialog before being written to NodePrefs. In master mode the card shows the LAN
 * URL, the local key and a pairing QR built from them, plus a lockable admin password and key
 * rotation. In worker mode the master URL and token are edited locally and only persisted when the
 * user saves, which also starts the foreground service. The card's edit state is seeded once from
 * prefs and written back only on explicit button presses.
 */
package vn.ap.simport.node

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import vn.ap.simport.node.data.AppStrings
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.service.LocalHttpServer
import vn.ap.simport.node.service.SimPortForegroundService

/**
 * Each `remember` below reads prefs only on first composition, so pref changes made elsewhere are
 * not reflected until this content leaves and re-enters composition.
 */
@Composable
internal fun ColumnScope.LocalModeCardContent(
    prefs: NodePrefs,
    context: Context,
    deviceInfo: DeviceIdentityInfo,
    langState: MutableState<String>,
) {
    // Tracks the committed role that drives which section is shown; it is changed only by the
    // confirm button of the dialog.
    var selectedNodeRole by remember { mutableStateOf(prefs.localRole) }
    // Role picked by the user that still waits for confirmation
    var pendingRole by remember { mutableStateOf<String?>(null) }
    var localApiKey by remember { mutableStateOf(prefs.localApiKey) }
    var adminPassword by remember { mutableStateOf(prefs.localAdminPassword) }
    // Starts locked on every fresh composition, because the flag is not persisted, so the password
    // field is read-only until Unlock is tapped.
    var isLocked by remember { mutableStateOf(true) }
    var pendingLocalMasterUrl by remember { mutableStateOf(prefs.localMasterUrl) }
    var pendingLocalMasterToken by remember { mutableStateOf(prefs.localMasterToken) }
    // Intro text is collapsed by default and toggled by the button below.
    var introVisible by remember { mutableStateOf(false) }

    // Evaluated on every recomposition rather than remembered, so the master button's enabled
    // state and the lock notice follow the current license check.
    val isMasterLicensed = prefs.isLocalLicenseValid(context, deviceInfo.fullUid)
    // Remembered with no keys, so the address is read once; a Wi-Fi change is not picked up while
    // this content stays composed.
    val ip = remember { LocalHttpServer.getLocalIpAddress() }
    // A zero limit is shown as "∞", and any other value is shown as its number, e.g. 5 shows "5".
    val workersLabel = if (prefs.localMaxWorkers == 0) "∞" else prefs.localMaxWorkers.toString()

    if (pendingRole != null) {
        // The non-null assertion is needed because a delegated `var` cannot be smart-cast after
        // the null check; capturing it in a `val` also fixes the target for the confirm lambda.
        val targetRole = pendingRole!!
        // Confirm persists the role to prefs first and then updates local state. Both dismissing
        // and cancelling just clear pendingRole, which removes the dialog without changing the
        // role.
        AlertDialog(
            onDismissRequest = { pendingRole = null },
            confirmButton = {
                TextButton(onClick = {
                    prefs.localRole = targetRole
                    selectedNodeRole = targetRole
                    pendingRole = null
                }) {
                    Text(tr(langState.value, "Xác nhận", "Confirm", "确认"))
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingRole = null }) {
                    Text(tr(langState.value, "Hủy", "Cancel", "取消"))
                }
            },
            title = {
                Text(tr(langState.value, "Đổi chế độ hoạt động?", "Switch node mode?", "切换节点模式？"))
            },
            text = {
                Text("$selectedNodeRole → $targetRole")
            },
        )
    }

    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "🌐 " + AppStrings.localModeTitle(langState.value),
            fontWeight = FontWeight.Bold,
        )
        OutlinedButton(
            onClick = { introVisible = !introVisible },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                if (introVisible) {
                    tr(langState.value, "▲ Ẩn giới thiệu", "▲ Hide intro", "▲ 隐藏说明")
                } else {
                    tr(langState.value, "▼ Xem giới thiệu", "▼ Show intro", "▼ 查看说明")
                }
            )
        }
        if (introVisible) {
            Text(
                text = AppStrings.localModeIntro(langState.value),
                color = Color(0xFF334155),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Role selector
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Pairs each stored role value with its localized label; the stored value ("cloud",
            // "master" or "worker") is what gets compared and saved.
            val roles = listOf(
                "cloud" to tr(langState.value, "☁️ Cloud", "☁️ Cloud", "☁️ 云端"),
                "master" to tr(langState.value, "👑 Master", "👑 Master", "👑 主节点"),
                "worker" to tr(langState.value, "📡 Worker", "📡 Worker", "📡 工作节点"),
            )
            for ((roleValue, roleLabelText) in roles) {
                val isSelectedRole = selectedNodeRole == roleValue
                // Only "master" can be disabled, and only when the license check fails; "cloud"
                // and "worker" are always enabled.
                val isRoleEnabled = !(roleValue == "master" && !isMasterLicensed)

                // The current role is drawn as a filled button with a no-op click, so choosing it
                // again never opens the dialog.
                if (isSelectedRole) {
                    Button(
                        onClick = { },
                        modifier = Modifier.weight(1f),
                        enabled = isRoleEnabled,
                    ) {
                        Text(roleLabelText)
                    }
                } else {
                    // Picking another role only stages it in pendingRole, which makes the
                    // confirmation dialog appear on the next recomposition.
                    OutlinedButton(
                        onClick = { pendingRole = roleValue },
                        modifier = Modifier.weight(1f),
                        enabled = isRoleEnabled,
                    ) {
                        Text(roleLabelText)
                    }
                }
            }
        }

        // The license notice takes precedence, so the master controls stay hidden when unlicensed
        // even if the stored role is already "master".
        if (!isMasterLicensed) {
            Text(
                text = tr(
                    langState.value,
                    "🔒 Chế độ Trạm chủ (Local Master) cần gói hỗ trợ Local LAN. Bấm Ping sau khi nâng cấp gói.",
                    "🔒 Local Master requires a Local LAN enabled plan. Tap Ping after upgrading.",
                    "🔒 主节点需要支持局域网的套餐，升级后点击 Ping 激活。",
                ),
                color = Color(0xFF92400E),
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (selectedNodeRole == "master") {
            // A loopback address is treated as having no LAN connection, so no URL or QR is
            // offered.
            if (ip == "127.0.0.1") {
                Text(
                    text = tr(
                        langState.value,
                        "⚠️ Vui lòng kết nối Wi-Fi nội bộ để tạo địa chỉ LAN & Mã QR.",
                        "⚠️ Connect to local Wi-Fi to generate LAN URL & Pairing QR.",
                        "⚠️ 请连接本地 Wi-Fi 以生成局域网地址与配对二维码。",
                    ),
                    color = Color(0xFFB91C1C),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                val url = "http://$ip:${prefs.localPort}"
                Text(
                    text = "Web UI & API: $url/ (Max Workers: $workersLabel)",
                    color = Color(0xFF0F766E),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "X-Local-Key: $localApiKey",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Pairing payload scanned by worker devices
                val pairingJson = remember(url, localApiKey) {
                    // Keyed on url and localApiKey, so rotating the key or an address change
                    // rebuilds the JSON, and through it the QR bitmap.
                    JSONObject()
                        .put("type", "simport_lan")
                        .put("url", url)
                        .put("key", localApiKey)
                        .toString()
                }
                // The bitmap is regenerated only when the payload string changes, which avoids
                // rebuilding the QR on every recomposition.
                val qrBitmap = remember(pairingJson) {
                    buildQrImageBitmap(pairingJson, 360)
                }
                // When no bitmap is produced, both the QR image and its scan hint are omitted.
                if (qrBitmap != null) {
                    Image(
                        bitmap = qrBitmap,
                        contentDescription = "Local Master Pairing QR",
                        modifier = Modifier
                            .size(180.dp)
                            .align(Alignment.CenterHorizontally),
                    )
                    Text(
                        text = tr(
                            langState.value,
                            "📱 Dùng máy Worker quét mã QR trên để ghép cụm ngay",
                            "📱 Scan this QR from Worker phone to pair instantly",
                            "📱 使用工作节点扫描上方二维码立即加入集群",
                        ),
                        color = Color(0xFF475569),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // While unlocked, edits live only in local state until Save writes them to prefs.
            OutlinedTextField(
                value = adminPassword,
                // Edits are ignored while the password is locked
                onValueChange = {
                    if (!isLocked) {
                        adminPassword = it
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isLocked,
                label = {
                    Text(tr(langState.value, "Mật khẩu Master", "Master password", "主节点密码"))
                },
                singleLine = true,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isLocked) {
                    OutlinedButton(onClick = { isLocked = false }) {
                        Text(tr(langState.value, "🔓 Mở khóa", "🔓 Unlock", "🔓 解锁"))
                    }
                } else {
                    // Saving writes the edited password to prefs and relocks the field in one
                    // step.
                    Button(onClick = {
                        prefs.localAdminPassword = adminPassword
                        isLocked = true
                        Toast.makeText(
                            context,
                            tr(
                                langState.value,
                                "Đã khóa & lưu mật khẩu Master",
                                "Saved & locked Master password",
                                "已保存并锁定密码",
                            ),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }) {
                        Text(tr(langState.value, "💾 Lưu", "💾 Save", "💾 保存"))
                    }
                }
                // Copies the same URL and key pair shown above, joined with " | ". It uses the
                // remembered ip even when that is the loopback address, and does nothing to the
                // clipboard if the service is unavailable.
                OutlinedButton(onClick = {
                    val clipboardManager = context.getSystemService(ClipboardManager::class.java)
                    clipboardManager?.setPrimaryClip(
                        ClipData.newPlainText(
                            "Local",
                            "http://$ip:${prefs.localPort}/ | X-Local-Key: $localApiKey",
                        )
                    )
                    Toast.makeText(
                        context,
                        tr(
                            langState.value,
                            "Đã sao chép URL & Local Key",
                            "Copied URL & Local Key",
                            "已复制地址与密钥",
                        ),
                        Toast.LENGTH_SHORT,
                    ).show()
                }) {
                    Text(tr(langState.value, "📋 Sao chép", "📋 Copy", "📋 复制"))
                }
                // rotateLocalApiKey's return value replaces local state, which refreshes the
                // displayed key and, through the remember keys, the pairing JSON and QR.
                OutlinedButton(onClick = { localApiKey = prefs.rotateLocalApiKey() }) {
                    Text(tr(langState.value, "🔄 Đổi Key", "🔄 New Key", "🔄 更换密钥"))
                }
            }
        }

        // This check is separate from the master chain above, so the worker fields appear whenever
        // the role is "worker", regardless of license.
        if (selectedNodeRole == "worker") {
            // Typed URL and token stay in pending state and are not persisted until Save & Connect
            // is pressed.
            OutlinedTextField(
                value = pendingLocalMasterUrl,
                onValueChange = { pendingLocalMasterUrl = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        tr(
                            langState.value,
                            "URL Trạm chủ LAN (http://192.168.x.x:9888)",
                            "LAN Master URL (http://192.168.x.x:9888)",
                            "局域网主节点 URL (http://192.168.x.x:9888)",
                        )
                    )
                },
                singleLine = true,
            )
            OutlinedTextField(
                value = pendingLocalMasterToken,
                onValueChange = { pendingLocalMasterToken = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        tr(
                            langState.value,
                            "API Key Token (Tùy chọn)",
                            "API Key Token (Optional)",
                            "API 密钥令牌（可选）",
                        )
                    )
                },
                singleLine = true,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The URL and token are persisted before the service is started, so the service
                // sees the new values when it starts.
                Button(onClick = {
                    prefs.localMasterUrl = pendingLocalMasterUrl
                    prefs.localMasterToken = pendingLocalMasterToken
                    val intent = Intent(context, SimPortForegroundService::class.java)
                    runCatching {
                        // runCatching swallows any exception thrown by the service start, so the
                        // confirmation toast below is shown whether or not the start succeeded.
                        context.startForegroundService(intent)
                    }
                    Toast.makeText(
                        context,
                        tr(
                            langState.value,
                            "Đã lưu kết nối Trạm chủ LAN",
                            "Saved LAN Master connection",
                            "已保存主节点连接",
                        ),
                        Toast.LENGTH_SHORT,
                    ).show()
                }) {
                    Text(tr(langState.value, "💾 Lưu & Kết nối", "💾 Save & Connect", "💾 保存并连接"))
                }
            }
        }
    }
}
