/*
 * Renders the test-send label inside a row, passing three language variants of its text to tr.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SendTestLabel(lang: String) {
    // softWrap off and maxLines 1 keep the label on a single line.
    Text(
        text = tr(
            lang,
            "Gửi thử",
            "Test",
            "测试",
        ),
        softWrap = false,
        maxLines = 1,
    )
}
