/*
 * Renders the QR scan button text from lang on each recomposition; the RowScope argument is not
 * used.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ScanQrButtonLabel(private val lang: MutableState<String>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(tr(lang.value, "Quét mã QR", "Scan QR", "扫码连接"))
    }
}
