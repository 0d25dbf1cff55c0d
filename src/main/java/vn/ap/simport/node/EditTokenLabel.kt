/*
 * Builds the label content for a token-edit control: each time it composes, it passes tr's result
 * for the current language value and the Vietnamese, English and Chinese strings to n2_2.b.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import d0.n2_2

internal class EditTokenLabel(val lang: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Recompose unless the inputs are unchanged and the composer may skip this group
        if ((changed and 0x11 xor 0x10) != 0 || !composer.skipping) {
        // Reading lang.value during composition ties this group to that state, so a
        // language change reruns it.
        n2_2.b(tr(lang.value, "Sửa Token", "Edit", "编辑"), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, (0x0 and changed), 0x1FFFE)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
