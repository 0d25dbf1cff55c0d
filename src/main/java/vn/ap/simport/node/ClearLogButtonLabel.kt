/*
 * Passes the clear-log caption to a3_2.b after handing tr its three wordings and the value read
 * from lang. The boxed invoke only casts its arguments and returns Unit.
 */
package vn.ap.simport.node

import d0.a3_2
import g0.c1_2
import g0.m_2
import g0.q_2
import l5.f_2
import r.d1_2

internal class ClearLogButtonLabel(

    private val lang: c1_2

) : f_2 {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {

        invoke(

            scope = p1 as d1_2,

            composer = p2 as m_2,

            flags = (p3 as Number).toInt(),

        )

        return Unit

    }

    fun invoke(

        scope: d1_2,
        composer: m_2?,

        flags: Int

    ) {

        // Masked flags equal to 16 together with B() true skip the a3_2.b call and run only
        // composer.P().
        if ((flags and 0x11) == 16 && (composer as q_2).B()) {

            composer.P()

            return

        }

        a3_2.b(

            tr(

                `SimPortNodeApp$lambda$9`(lang),

                "Xóa log",

                "Clear",

                "清空"

            ),

            null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070

        )

    }

}
