/*
 * Renders the caption for the inbound SMS keyword field; only the Vietnamese wording says that
 * keywords are separated by commas.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class InboundKeywordsLabel(private val lang: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text(
            tr(
                lang.value,
                "Từ khóa lọc SMS đến (cách nhau dấu phẩy)",
                "Inbound filter keywords",
                "接收短信过滤关键词"
            )
        )
    }
}
