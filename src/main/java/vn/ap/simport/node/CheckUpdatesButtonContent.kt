/*
 * Renders the check-for-updates button label as a single Text, passing tr the current language
 * plus Vietnamese, English and Chinese wording in that order.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the "check for updates" button. */
@Composable
internal fun RowScope.CheckUpdatesButtonContent(
    lang: MutableState<String>,
) {
    Text(
        tr(
            lang.value,
            "Kiểm tra cập nhật ngay",
            "Check for Updates",
            "检查更新",
        )
    )
}
