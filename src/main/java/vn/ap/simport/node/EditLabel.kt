/*
 * Shows the Edit button text by passing the current language and the Vietnamese, English and
 * Chinese wordings to tr. Reading langState here makes the label recompose on change.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class EditLabel(private val langState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text(
            tr(
                langState.value,
                "Sửa Token",
                "Edit",
                "编辑",
            ),
        )
    }
}
