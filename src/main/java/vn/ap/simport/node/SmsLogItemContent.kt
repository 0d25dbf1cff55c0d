/*
 * Builds content for one list row. It takes the item at the index, casts it to SmsLogEntry and
 * passes a SmsLogEntryContent for it to a2_2.c, unless the early-return check skips the row.
 */
package vn.ap.simport.node

import d0.a2_2
import g0.m_2
import o0.f_2
import s.c_2
import vn.ap.simport.node.data.SmsLogEntry

class SmsLogItemContent(
    private val items: List<Any>,
) : (c_2, Int, m_2, Int) -> Unit {
    override fun invoke(
        itemsParam: c_2,
        index: Int,
        composer: m_2,
        bits: Int,
    ) {
        // Bits 1-2 and 4-5 are filled only when the caller left them zero. For example, bits = 0
        // with both checks false gives 0b00010010, which lacks bit 7 and so never returns early.
        var tmp = bits
        if ((tmp and 0b0110) == 0) {
            tmp = tmp or if (composer.f(itemsParam)) 0b0100 else 0b0010
        }
        if ((tmp and 0b00110000) == 0) {
            tmp = tmp or if (composer.d(index)) 0b00100000 else 0b00010000
        }
        // Skip when the inputs are unchanged.
        if ((tmp and 0b010010011) == 0b010010010 && composer.B()) {
            composer.P()
            return
        }

        val row = items[index] as SmsLogEntry
        composer.U(-1334439416)
        a2_2.c(
            androidx.compose.foundation.layout.c_2.a,
            null,
            null,
            null,
            f_2.b(
                936299552,
                SmsLogEntryContent(row),
                composer
            ),
            composer,
            196614,
            30,
        )
        composer.p(false)
    }
}
