/*
 * Builds four filter chips, one for each fixed key, and marks a chip selected when the value read
 * from logFilter equals its key. selectFilter in the companion writes a key into logFilter.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LogFilterRow(
    private val lang: MutableState<String>,
    private val logFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Keys are the same English strings in every language, so a selection still matches after
        // lang changes. Only the labels go through tr.
        val filters = listOf(
            "all" to tr(lang.value, "Tất cả", "All", "全部"),
            "outbound" to tr(lang.value, "Gửi đi", "Out", "发出"),
            "inbound" to tr(lang.value, "Tin đến", "In", "收到"),
            "failed" to tr(lang.value, "Lỗi", "Fail", "失败")
        )
        for ((key, label) in filters) {
            // With logFilter holding "inbound", only the third chip is selected. A value that
            // matches no key leaves all four chips unselected.
            FilterChip(
                selected = logFilter.value == key,
                onClick = { selectFilter(logFilter, key) },
                label = { LogFilterLabel(label)() }
            )
        }
    }

    companion object {
        @JvmStatic
        fun selectFilter(logFilter: MutableState<String>, key: String) {
            logFilter.value = key
        }
    }
}
