/*
 * Shows the Save button text by passing the current language and the Vietnamese, English and
 * Chinese wordings to tr, and recomposes when langState changes.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SaveLabel(private val langState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text(
            tr(
                langState.value,
                "Lưu",
                "Save",
                "保存",
            ),
        )
    }
}
