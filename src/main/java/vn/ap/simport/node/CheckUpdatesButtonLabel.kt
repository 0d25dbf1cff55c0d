/*
 * Builds the check-for-updates button label by passing tr's result for the current language value
 * and three translated strings to n2_2.b.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import d0.n2_2

internal class CheckUpdatesButtonLabel(val lang: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Recompose unless the inputs are unchanged and the composer may skip this group
        if ((changed and 0x11 xor 0x10) != 0 || !composer.skipping) {
        // Because the language state is read during composition, switching the language reruns
        // this group even when changed marks the inputs as unchanged.
        n2_2.b(tr(lang.value, "Kiểm tra cập nhật ngay", "Check for Updates", "检查更新"), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, (0x0 and changed), 0x1FFFE)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
