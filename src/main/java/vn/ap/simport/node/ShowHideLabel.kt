/*
 * Shows Hide while showToken is true and Show while it is false, with each wording passed to tr
 * along with the current language. A change to either state recomposes the label.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ShowHideLabel(
    private val showToken: MutableState<Boolean>,
    private val langState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val label = if (showToken.value) {
            tr(langState.value, "Ẩn", "Hide", "隐藏")
        } else {
            tr(langState.value, "Hiện", "Show", "显示")
        }
        Text(label)
    }
}
