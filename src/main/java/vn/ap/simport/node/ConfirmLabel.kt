/*
 * Shows the Confirm text by passing the current language and the Vietnamese, English and Chinese
 * wordings to tr. RoleSelectAction uses it as its button content.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ConfirmLabel(private val langState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text(
            tr(
                langState.value,
                "Xác nhận",
                "Confirm",
                "确认",
            ),
        )
    }
}
