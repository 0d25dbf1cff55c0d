/*
 * Hands a3_2.b the hint for the comma-separated inbound SMS keyword field, given to tr in three
 * languages together with the value read from lang.
 */
package vn.ap.simport.node

import d0.a3_2
import g0.c1_2
import g0.m_2
import g0.q_2
import l5.e_2

internal class InboundFilterHint(

    private val lang: c1_2

) : e_2 {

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

        // This uses if/else instead of an early return: low flag bits 10 with B() true run only
        // composer.P().
        if ((flags and 0x3) == 0x2 && (composer as q_2).B()) {

            composer.P()
        } else {

            a3_2.b(

                tr(

                    `SimPortNodeApp$lambda$9`(lang),

                    "Từ khóa lọc SMS đến (cách nhau dấu phẩy)",

                    "Inbound filter keywords",

                    "接收短信过滤关键词"

                ),

                null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070

            )

        }

    }

}
