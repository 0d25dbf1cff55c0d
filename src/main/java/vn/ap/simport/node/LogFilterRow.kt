/*
 * Builds four filter chips, one for each fixed key, and marks a chip selected when the value read
 * from logFilter equals its key. The composer keeps each chip's click object across calls and
 * rebuilds it only when needed. selectFilter in the companion writes a key into logFilter.
 */
package vn.ap.simport.node

import d0.i0_2
import g0.c1_2
import g0.m_2
import g0.q_2
import l5.a_2
import l5.f_2
import r.m0_2

internal class LogFilterRow(

    private val lang: c1_2,

    private val logFilter: c1_2

) : f_2 {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {

        invoke(

            scope = p1 as m0_2,

            composer = p2 as m_2,

            flags = (p3 as Number).toInt(),

        )

        return Unit

    }

    fun invoke(

        scope: m0_2,
        composer: m_2?,

        flags: Int

    ) {

        if ((flags and 0x11) == 16 && (composer as q_2).B()) {

            composer.P()

            return

        }

        // Keys are the same English strings in every language, so a selection still matches after
        // lang changes. Only the labels go through tr.
        val filters = listOf(

            "all" to tr(`SimPortNodeApp$lambda$9`(lang), "Tất cả", "All", "全部"),

            "outbound" to tr(`SimPortNodeApp$lambda$9`(lang), "Gửi đi", "Out", "发出"),

            "inbound" to tr(`SimPortNodeApp$lambda$9`(lang), "Tin đến", "In", "收到"),

            "failed" to tr(`SimPortNodeApp$lambda$9`(lang), "Lỗi", "Fail", "失败")

        )

        for ((key, label) in filters) {

            // With logFilter holding "inbound", only the third chip is selected. A value that
            // matches no key leaves all four chips unselected.
            val selected = `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$34`(logFilter) == key

            // Click handler remembered per filter key
            val composerImpl = composer as q_2
            composerImpl.U(812529473)
            val keyChanged = composerImpl.f(key)
            var onClick = composerImpl.K()
            // A new StringStateSupplier is built and passed to e0 only when f(key) returns true or
            // K() returns g0.l_2.a. Otherwise the object from K() is reused as it is.
            if (keyChanged || onClick === g0.l_2.a) {
                onClick = StringStateSupplier(key, logFilter, 1)
                composerImpl.e0(onClick)
            }
            composerImpl.p(false)

            i0_2.a(

                selected,

                onClick as a_2,

                o0.f_2.b(-1617310500, LogFilterChipLabel(label), composerImpl),

                null, false, null, null, null, null, composerImpl, 384, 4088

            )

        }

    }

    companion object {

        @JvmStatic
        fun selectFilter(logFilter: c1_2, key: String): Unit = applyFilter(key, logFilter)

        /**
         * Takes its arguments in the reverse order of selectFilter and forwards them to
         * `invoke$lambda$91$lambda$35`.
         */
        private fun applyFilter(key: String, logFilter: c1_2) {
            `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$35`(logFilter, key)
        }

    }

}
