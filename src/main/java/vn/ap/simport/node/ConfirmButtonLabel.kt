/*
 * Shows the Confirm text via tr. It recomposes when the language state it reads changes.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmButtonLabel(lang: MutableState<String>) {
    androidx.compose.material3.Text(
        tr(lang.value, "Xác nhận", "Confirm", "确认"),
    )
}
