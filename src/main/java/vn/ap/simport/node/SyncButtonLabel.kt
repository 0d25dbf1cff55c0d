/*
 * Hands a3_2.b one of two button captions, chosen by the value read from isSyncing. Each caption
 * is given to tr in Vietnamese, English and Chinese, together with the value read from lang.
 */
package vn.ap.simport.node

import d0.a3_2
import g0.c1_2
import g0.m_2
import g0.q_2
import l5.f_2
import r.d1_2

internal class SyncButtonLabel(

    private val isSyncing: c1_2,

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

        // With bit 0x10 set, bit 0x01 clear and B() true, only composer.P() runs and no caption is
        // produced. Flags 0x11 always reach a3_2.b.
        if ((flags and 0x11) == 16 && (composer as q_2).B()) {

            composer.P()

            return

        }

        a3_2.b(

            if (`MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$17`(isSyncing)) tr(

                `SimPortNodeApp$lambda$9`(lang),

                "Đang đồng bộ...",

                "Syncing...",

                "正在同步..."

            ) else tr(

                `SimPortNodeApp$lambda$9`(lang),

                "Xác nhận & Đồng bộ SIM lên Server",

                "Confirm & Sync SIMs to Server",

                "确认并同步 SIM 配置"

            ),

            null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070

        )

    }

}
