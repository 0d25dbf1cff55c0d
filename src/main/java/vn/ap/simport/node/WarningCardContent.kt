/*
 * Shows the current warning notice from the UI state as one bold line of padded text with a
 * warning sign in front.
 */
package vn.ap.simport.node

import vn.ap.simport.node.data.NodeUiState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class WarningCardContent(private val uiState: State<NodeUiState>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The value is read on each composition, so the text follows state updates; an empty
        // notice still shows the bare sign.
        val text = "⚠ " + uiState.value.warningNotice
        val modifier = Modifier.padding(14.dp)
        val color = Color(0xFF991B1B)
        val fontWeight = FontWeight.SemiBold
        Text(text = text, modifier = modifier, color = color, fontWeight = fontWeight)
    }
}
