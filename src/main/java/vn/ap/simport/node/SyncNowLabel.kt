/*
 * Shows the Sync Now text, which tr picks from Vietnamese, English and Chinese using the current
 * language.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SyncNowLabel(lang: MutableState<String>) {
    androidx.compose.material3.Text(
        text = tr(lang.value, "Đồng bộ ngay", "Sync Now", "立即同步")
    )
}
