/*
 * Shows the Cancel text for the dismiss button, which tr picks from Vietnamese, English and
 * Chinese.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CancelOutlinedLabel(lang: MutableState<String>) {
    androidx.compose.material3.Text(
        text = tr(lang.value, "Hủy", "Cancel", "取消")
    )
}
