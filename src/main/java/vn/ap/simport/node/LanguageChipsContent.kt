/*
 * Renders one filter chip for each language code (en, zh, vi) and marks as selected the chip whose
 * code equals langState. A click passes that code to selectLanguage, which writes it both to the
 * shared state and to NodePrefs.
 */
package vn.ap.simport.node

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import vn.ap.simport.node.data.NodePrefs

class LanguageChipsContent(
    private val prefs: NodePrefs,
    private val langState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val langOptions = listOf(
            Pair("en", "English"),
            Pair("zh", "简体中文"),
            Pair("vi", "Tiếng Việt"),
        )
        for (lang in langOptions) {
            val code = lang.first
            val label = lang.second
            FilterChip(
                selected = langState.value == code,
                onClick = { selectLanguage(code, prefs, langState) },
                label = { Text(label) },
            )
        }
    }

    companion object {
        /**
         * The state is set first and then persisted, and both receive the same code. For example,
         * tapping the Tiếng Việt chip stores "vi" in both places.
         */
        private fun selectLanguage(code: String, prefs: NodePrefs, langState: MutableState<String>) {
            langState.value = code
            prefs.lang = code
        }
    }
}
