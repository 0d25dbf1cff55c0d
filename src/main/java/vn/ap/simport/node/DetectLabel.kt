/*
 * Renders the detect-action label inside a row, with its text picked by tr from three language
 * variants.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DetectLabel(lang: String) {
    // softWrap false plus maxLines 1 keep it on one line.
    Text(
        text = tr(
            lang,
            "Tự đọc",
            "Detect",
            "自动识别",
        ),
        softWrap = false,
        maxLines = 1,
    )
}
