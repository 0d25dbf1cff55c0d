/*
 * Passes the text read from syncMsg to a3_2.b, together with b_2.f(l_2.a, 12f) and one of two
 * constants wrapped by l0_2.d, chosen by the value read from syncOk. The boxed three-argument
 * invoke casts its arguments, calls the typed invoke and returns Unit.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.b_2
import d0.a3_2
import f2.k_2
import g0.c1_2
import g0.m_2
import g0.q_2
import l5.f_2
import r.s_2
import s0.l_2
import z0.l0_2

internal class SyncResultText(

    private val syncMsg: c1_2,

    private val syncOk: c1_2

) : f_2 {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {

        invoke(

            scope = p1 as s_2,

            composer = p2 as m_2,

            flags = (p3 as Number).toInt(),

        )

        return Unit

    }

    fun invoke(

        scope: s_2,
        composer: m_2?,

        flags: Int

    ) {

        // Flags such as 0x10 (bit 0x10 set, bit 0x01 clear) with B() true run only composer.P().
        // Flags 0x11 always go on to a3_2.b.
        if ((flags and 0x11) == 16 && (composer as q_2).B()) {

            composer.P()

            return

        }

        a3_2.b(

            `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$11`(syncMsg),

            b_2.f(l_2.a, 12f),

            l0_2.d(if (`MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$14`(syncOk)) 0xFF065F46 else 0xFF991B1B),

            0L, k_2.h, 0L, 0L, 0, false, 0, 0, null, composer, 196656, 0, 131032

        )

    }

}
