/*
 * Offers three language chips; a click updates both the live lang state and the saved preference.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import vn.ap.simport.node.data.NodePrefs

class LangRow(
    private val prefs: NodePrefs,
    private val lang: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Each caption is written in its own language, so these captions do not go through tr.
        listOf(
            "vi" to "Tiếng Việt",
            "en" to "English",
            "zh" to "简体中文",
        ).forEach { pair ->
            FilterChip(
                selected = lang.value == pair.first,
                onClick = { selectLanguage(pair.first, prefs, lang) },
                label = { Text(pair.second) },
            )
        }
    }

    companion object {
        /**
         * Writing both values keeps the open screen and the stored setting in step. For a chip to
         * show as selected, code must be one of the keys "vi", "en" or "zh".
         */
        fun selectLanguage(code: String, prefs: NodePrefs, lang: MutableState<String>) {
            lang.value = code
            prefs.lang = code
        }
    }
}
