/*
 * Lays out one SMS log entry as three lines inside a node padded by 12f: a header with direction,
 * SIM slot, phone and status, then the message content, then a footer with the time and an
 * optional detail. The composer calls from Y() through the three d_2.O writes come before the
 * texts, and p(true) follows them.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.b_2
import d0.a3_2
import d0.f3_2
import d0.g3_2
import g0.m_2
import g0.q_2
import l5.f_2
import r.s_2
import s0.l_2
import vn.ap.simport.node.data.SmsLogEntry

internal class SmsLogCard(

    private val log: SmsLogEntry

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

        if ((flags and 0x11) == 16 && (composer as q_2).B()) {

            composer.P()

            return

        }

        val padding = 12f

        val modifier = b_2.f(l_2.a, padding)

        // Column layout node with 2dp spacing between its children
        val measurePolicy = r.q_2.a(r.f_2(2f), composer, 6)

        val composerImpl = composer as q_2

        val compositeKeyHash = composerImpl.P

        val localMap = composerImpl.m()

        val materialized = s0.a_2.c(composer, modifier)

        val constructor = r1.j_2.b

        composerImpl.Y()

        // Exactly one of l(constructor) and h0() runs on each call, chosen by O.
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.h0()
        }

        g0.d_2.O(composer, measurePolicy, r1.j_2.f)

        g0.d_2.O(composer, localMap, r1.j_2.e)

        val setCompositeKeyHash = r1.j_2.g

        // a0.e_2.q runs when O is true or when K() differs from the hash held in compositeKeyHash.
        if (composerImpl.O || composerImpl.K() != compositeKeyHash) {
            a0.e_2.q(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }

        g0.d_2.O(composer, materialized, r1.j_2.d)

        // Kotlin's uppercase() does not depend on locale, so "outbound" becomes "OUTBOUND" on
        // every device.
        val direction = log.direction.uppercase()

        // For example, direction "inbound", slot 2, phone "0901" and status "failed" give
        // "[INBOUND · SIM 2] 0901 — failed" with the first constant. The match is exact, so
        // "FAILED" takes the second constant.
        a3_2.b(

            "[$direction · SIM ${log.simSlot}] ${log.phone} — ${log.status}",

            null,

            z0.l0_2.d(if (log.status == "failed") 0xFFDC2626 else 0xFF0F766E),

            0L, f2.k_2.h, 0L, 0L, 0, false, 0, 0, null, composer, 196608, 0, 131034

        )

        a3_2.b(log.content, null, 0L, 0L, null, 0L, 0L, 0, false, 2, 0, null, composer, 0, 3072, 122878)

        val detail = log.detail

        // displayTime "10:05" with detail "timeout" gives "10:05 · timeout". A null, empty or
        // blank detail gives just "10:05".
        val footer = log.displayTime + (if (detail != null && !detail.isBlank()) " · " + log.detail else "")

        val style = (composerImpl.k(g3_2.a) as f3_2).l

        a3_2.b(footer, null, z0.v_2.c, 0L, null, 0L, 0L, 0, false, 0, 0, style, composer, 384, 0, 65530)

        composerImpl.p(true)

    }

}
