/*
 * Passes a fixed label string unchanged to a3_2.b, whether it is called through the boxed
 * two-argument invoke or the typed one.
 */
package vn.ap.simport.node

import d0.a3_2
import g0.m_2
import g0.q_2
import l5.e_2

internal class LogLabelText(private val label: String) : e_2 {

    override fun invoke(p1: Any?, p2: Any?): Any {

        invoke(

            composer = p1 as m_2,

            flags = (p2 as Number).toInt(),

        )

        return Unit

    }

    fun invoke(
        composer: m_2?,
        flags: Int
    ) {

        // Low flag bits 10 with B() true run only composer.P(). Otherwise the label goes to
        // a3_2.b.
        if ((flags and 0x3) == 0x2 && (composer as q_2).B()) {

            composer.P()

            return

        }

        a3_2.b(label, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)

    }

}
