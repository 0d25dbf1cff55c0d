/*
 * Shows the clear-log caption after handing tr its three wordings and the value read from lang.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClearLogButtonLabel(
    private val lang: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            tr(
                lang.value,
                "Xóa log",
                "Clear",
                "清空"
            )
        )
    }
}
