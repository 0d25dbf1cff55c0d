/*
 * Builds a save-button label: each time it composes, it passes tr's result for the current
 * language and the strings "Lưu", "Save" and "保存" to n2_2.b, and otherwise it skips to the group
 * end.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import d0.n2_2

internal class SaveButtonLabel(val lang: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Recompose unless the inputs are unchanged and the composer may skip this group
        if ((changed and 0x11 xor 0x10) != 0 || !composer.skipping) {
        // The last three arguments are the composer, a change value that is always 0 because 0x0
        // and changed is 0, and the constant 0x1FFFE.
        n2_2.b(tr(lang.value, "Lưu", "Save", "保存"), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, (0x0 and changed), 0x1FFFE)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
