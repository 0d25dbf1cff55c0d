/*
 * Builds the mode-switch message from the current role in localRoleDelegate and the target role,
 * supplying Vietnamese, English and Chinese texts to tr with langDelegate's value.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a3_2

@Composable
internal fun ModeSwitchMessage(target: String, langDelegate: MutableState<String>, localRoleDelegate: MutableState<String>) {
    a3_2.b(
        text = tr(
            langDelegate.value,
            "Chuyển từ [${localRoleDelegate.value}] sang [$target]? Luồng kết nối hiện tại sẽ tạm ngưng và lưu chế độ mới cho các lần mở sau.",
            "Switch from [${localRoleDelegate.value}] to [$target]? Current connection will stop and the new mode will be saved.",
            "确认从 [${localRoleDelegate.value}] 切换至 [$target]？当前连接将停止并保存新模式。"
        )
    )
}
