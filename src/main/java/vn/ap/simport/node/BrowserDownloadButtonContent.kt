/*
 * Renders the browser-download button label as one Text, giving tr the current language with
 * Vietnamese, English and Chinese wording.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the "download via browser" button. */
@Composable
internal fun RowScope.BrowserDownloadButtonContent(
    lang: MutableState<String>,
) {
    Text(
        tr(
            lang.value,
            "Tải qua trình duyệt",
            "Browser",
            "浏览器下载",
        )
    )
}
