/*
 * Shows the heading for the node token field. When tokenLocked is true it passes the current
 * language and three "locked" wordings to tr. Otherwise it shows a fixed untranslated text.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class TokenLabel(
    private val tokenLocked: MutableState<Boolean>,
    private val langState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val label = if (tokenLocked.value) {
            tr(
                langState.value,
                "Node Token (Đã khóa bảo vệ)",
                "Node Token (Locked)",
                "节点令牌（已锁定）",
            )
        } else {
            "Node Token (X-Node-Token)"
        }
        Text(label)
    }
}
