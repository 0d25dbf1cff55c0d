/*
 * Shows the text read from syncMsg, padded by 12, in green while syncOk holds true and in red
 * otherwise.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SyncResultText(
    private val syncMsg: MutableState<String>,
    private val syncOk: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            syncMsg.value,
            modifier = Modifier.padding(12.dp),
            color = Color(if (syncOk.value) 0xFF065F46 else 0xFF991B1B),
            fontWeight = FontWeight.SemiBold
        )
    }
}
