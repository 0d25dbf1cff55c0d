/*
 * Builds a toggle label whose text depends on two states: showToken picks the Hide or the
 * Show string set, and lang goes to tr with it.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import d0.n2_2

internal class ShowHideTokenLabel(val showToken: MutableState<Boolean>, val lang: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Recompose unless the inputs are unchanged and the composer may skip this group
        if ((changed and 0x11 xor 0x10) != 0 || !composer.skipping) {
        // The check above is 0 only when changed masked by 0x11 equals 0x10. For example, changed
        // = 0x10 gives (0x10 and 0x11) xor 0x10 = 0, and then composer.skipping alone decides.
        n2_2.b(if (showToken.value) tr(lang.value, "Ẩn", "Hide", "隐藏") else tr(lang.value, "Hiện", "Show", "显示"), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, (0x0 and changed), 0x1FFFE)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
