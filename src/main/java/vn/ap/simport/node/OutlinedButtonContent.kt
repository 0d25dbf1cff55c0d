/*
 * Draws the website button's label as a single Text. The label is chosen by passing Vietnamese,
 * English and Chinese texts to tr along with langOf of the shared lang holder, so it follows
 * language changes.
 */
package vn.ap.simport.node

import d0.a3_2

import g0.c1_2

import l5.f_2

import r.d1_2

/** Label of the website button. */
internal class OutlinedButtonContent(private val lang: c1_2) : f_2 {
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        invoke(scopeArg as d1_2, composerArg as g0.m_2, (changedArg as Number).toInt())
        return z4.m_2.a
    }

    fun invoke(rowScope: d1_2, composer: g0.m_2, changed: Int) {
        // Skipping follows the same rule as the cards: bit 4 set, bit 0 clear, and B() true.
        if ((changed and 17) == 16) {
            val composerImpl = composer as g0.q_2
            if (composerImpl.B()) {
                composerImpl.P()
                return
            }
        }
        val coreLabel = tr(
            langOf(lang),
            "Trang chủ",
            "Website",
            "官网",
        )
        a3_2.b(coreLabel, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
    }
}
