/*
 * Shows the Scan QR text by passing the current language code and the Vietnamese, English and
 * Chinese wordings to tr. Reading langState makes the label recompose when the language changes.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ScanQrLabel(private val langState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text(
            tr(
                langState.value,
                "Quét mã QR",
                "Scan QR",
                "扫码连接",
            ),
        )
    }
}
