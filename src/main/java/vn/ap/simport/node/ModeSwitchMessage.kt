/*
 * Renders the dialog's question text. Both role strings are inserted unchanged into each of the
 * three language variants before tr picks one.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Body of the mode-switch confirmation dialog (the question text).
 *
 * Shows the active role and the target role that were passed in.
 */
@Composable
internal fun ModeSwitchMessage(activeRole: String, target: String, lang: MutableState<String>) {
    // For example, activeRole "A" and target "B" give English text starting "Switch from [A] to
    // [B]?".
    androidx.compose.material3.Text(
        text = "${
            tr(
                lang.value,
                "Chuyển từ [$activeRole] sang [$target]? Luồng kết nối hiện tại sẽ tạm ngưng và lưu chế độ mới.",
                "Switch from [$activeRole] to [$target]? Current connection will stop and the new mode will be saved.",
                "确认从 [$activeRole] 切换至 [$target]？当前连接将停止并保存新模式。",
            )
        }",
    )
}

/*
 * Builds the mode-switch message from the current role in localRole and the target role,
 * supplying Vietnamese, English and Chinese texts to tr with lang's value.
 */
@Composable
internal fun ModeSwitchMessage(target: String, lang: MutableState<String>, localRole: MutableState<String>) {
    androidx.compose.material3.Text(
        text = tr(
            lang.value,
            "Chuyển từ [${localRole.value}] sang [$target]? Luồng kết nối hiện tại sẽ tạm ngưng và lưu chế độ mới cho các lần mở sau.",
            "Switch from [${localRole.value}] to [$target]? Current connection will stop and the new mode will be saved.",
            "确认从 [${localRole.value}] 切换至 [$target]？当前连接将停止并保存新模式。"
        )
    )
}
