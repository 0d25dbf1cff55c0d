/*
 * Renders the carrier field label, passing Vietnamese, English and Chinese text to tr with lang.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CarrierLabel(lang: String) {
    Text(
        text = tr(
            lang,
            "Nhà mạng",
            "Carrier",
            "运营商",
        ),
    )
}
