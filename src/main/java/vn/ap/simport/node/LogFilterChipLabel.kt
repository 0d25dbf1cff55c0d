/*
 * Passes a fixed chip label unchanged to a3_2.b. This two-argument form checks only the low two
 * flag bits.
 */
package vn.ap.simport.node

import d0.a3_2
import l5.e_2

internal class LogFilterChipLabel(private val label: String) : e_2 {

    override fun invoke(p1: Any?, p2: Any?): Any {

        invoke(

            composer = p1 as g0.m_2,

            flags = (p2 as Number).toInt(),

        )

        return Unit

    }

    fun invoke(composer: g0.m_2?, flags: Int) {

        // Flags 2 or 6 (low bits 10) with B() true end in composer.P(). Flags 3 always reach
        // a3_2.b.
        if ((flags and 0x3) == 0x2 && (composer as g0.q_2).B()) {

            composer.P()

            return

        }

        a3_2.b(label, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)

    }

}
