/*
 * Cards and labels of the main screen that SimPortNodeAppContent names and no other file holds:
 * the account card fed by sync, the device identity card with its copy button, the permission
 * cards, the lock notice of the local SIM config, and the server URL and ping labels.
 */
package vn.ap.simport.node

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState

// Account and licence data that the last sync saved; read again after every sync.
@Composable
internal fun NodePrefsCardContent(prefs: NodePrefs, lang: MutableState<String>) {
    NodeRuntimeState.state.collectAsState().value.lastSyncTime
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr(lang.value, "Tài khoản", "Account", "账户"), fontWeight = FontWeight.Bold)
        if (prefs.accountUid == 0) {
            Text(tr(lang.value, "Chưa đồng bộ với máy chủ", "Not synced with the server yet", "尚未与服务器同步"))
        } else {
            Text("${prefs.accountLabel} (#${prefs.accountUid}) · Node ${prefs.accountNodeCode}")
            Text(tr(lang.value, "Gói", "Plan", "套餐") + ": ${prefs.accountPlanCode} · " +
                tr(lang.value, "Hết hạn", "Expires", "到期") + ": ${prefs.accountExpiresAt}")
        }
        Text(
            tr(lang.value, "Giấy phép LAN", "LAN licence", "局域网许可") + ": " +
                if (prefs.isLocalLicenseValid()) "✓" else tr(lang.value, "✕ chưa cấp", "✕ not granted", "✕ 未授权")
        )
        if (prefs.isKeystoreFallback) {
            Text(
                tr(lang.value, "⚠ Cấu hình lưu không mã hóa (thiết bị không có Keystore)", "⚠ Settings stored unencrypted (no Keystore)", "⚠ 设置未加密保存（无 Keystore）"),
                color = Color(0xFF92400E), style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
internal fun DeviceIdentityCardContent(
    deviceInfo: DeviceIdentityInfo,
    lang: MutableState<String>,
    context: Context,
    copyFeedback: MutableState<String>
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr(lang.value, "Định danh thiết bị", "Device identity", "设备标识"), fontWeight = FontWeight.Bold)
        Text("ID: ${deviceInfo.shortId} · ${deviceInfo.modelName}")
        Text(deviceInfo.fullUid, color = Color(0xFF475569), style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = {
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("device_uid", deviceInfo.fullUid))
                copyFeedback.value = tr(lang.value, "✓ Đã sao chép", "✓ Copied", "✓ 已复制")
            }) { CopyButtonContent(lang) }
            if (copyFeedback.value.isNotEmpty()) Text(copyFeedback.value, color = Color(0xFF059669))
        }
    }
}

@Composable
internal fun PermissionsGrantedCardContent(lang: MutableState<String>, showPermissionDetails: MutableState<Boolean>) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(tr(lang.value, "✓ Đã cấp đủ quyền", "✓ All permissions granted", "✓ 权限已全部授予"), color = Color(0xFF065F46))
        OutlinedButton(onClick = { showPermissionDetails.value = true }) {
            Text(tr(lang.value, "Chi tiết", "Details", "详情"))
        }
    }
}

@Composable
internal fun PermissionsCardContent(
    requiredPermissions: Array<String>,
    ignoringBattery: Boolean,
    context: Context,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    allGranted: Boolean,
    lang: MutableState<String>,
    showPermissionDetails: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr(lang.value, "Quyền hệ thống", "System permissions", "系统权限"), fontWeight = FontWeight.Bold)
        requiredPermissions.forEach { permission ->
            val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            Text((if (granted) "✓ " else "✕ ") + permission.substringAfterLast('.'), color = Color(if (granted) 0xFF059669 else 0xFFDC2626))
        }
        Text(
            (if (ignoringBattery) "✓ " else "✕ ") + tr(lang.value, "Bỏ qua tối ưu pin", "Battery optimization off", "已忽略电池优化"),
            color = Color(if (ignoringBattery) 0xFF059669 else 0xFFDC2626)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { permLauncher.launch(requiredPermissions) }) {
                Text(tr(lang.value, "Cấp quyền", "Grant", "授权"))
            }
            if (!ignoringBattery) {
                OutlinedButton(onClick = {
                    runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
                        )
                    }
                }) { Text(tr(lang.value, "Pin", "Battery", "电池")) }
            }
            if (allGranted) {
                OutlinedButton(onClick = { showPermissionDetails.value = false }) {
                    Text(tr(lang.value, "Thu gọn", "Hide", "收起"))
                }
            }
        }
    }
}

// While a local SIM config is saved the editors are locked; unlocking lets them be edited and synced again.
@Composable
internal fun LocalSimConfigCardContent(hasLocal: MutableState<Boolean>, lang: MutableState<String>) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (hasLocal.value) {
            Text(tr(lang.value, "🔒 Cấu hình SIM đã lưu", "🔒 SIM config saved", "🔒 SIM 配置已保存"), modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { hasLocal.value = false }) { Text(tr(lang.value, "Mở khóa", "Unlock", "解锁")) }
        } else {
            Text(tr(lang.value, "Chưa lưu cấu hình SIM: sửa rồi đồng bộ", "SIM config not saved: edit, then sync", "SIM 配置未保存：编辑后同步"))
        }
    }
}

@Composable
internal fun ServerUrlLabel() {
    Text("Server URL")
}

@Composable
internal fun PingButtonContent() {
    Text("Ping")
}
