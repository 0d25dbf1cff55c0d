/*
 * Shows a sample number: local digits for "vi", a "+" international form otherwise.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PhonePlaceholder(lang: String) {
    Text(
        text = if (lang == "vi") "09xxxxxxxx" else "+15550190000",
    )
}
