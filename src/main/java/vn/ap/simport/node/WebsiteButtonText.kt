/*
 * Label for the website button in the about card's row; tr receives lang.value together with
 * Vietnamese, English and Chinese texts.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.WebsiteButtonText(lang: MutableState<String>) {
    Text(
        text = tr(lang.value, "Trang chủ", "Website", "官网"),
    )
}
