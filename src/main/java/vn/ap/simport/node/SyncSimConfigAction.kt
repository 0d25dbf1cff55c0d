/*
 * Runs a heartbeat on Dispatchers.IO, then sets isSyncing to false, stores the outcome in syncOk
 * and a result line in syncMsg, and shows that line in a short Toast.
 */
package vn.ap.simport.node

import g0.c1_2
import g0.q2_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ap.simport.node.data.NodePrefs

internal class SyncSimConfigAction(

    private val context: android.content.Context,

    private val prefs: NodePrefs,

    private val appVersionName: String,

    private val lang: c1_2,

    private val uiState: q2_2,

    private val isSyncing: c1_2,

    private val syncOk: c1_2,

    private val syncMsg: c1_2

) {

    suspend fun run() {

        // If send() throws, run() leaves here, and none of the state writes or the toast below
        // happen.
        val (ok, errMsg) =
            withContext(Dispatchers.IO) {
                SyncHeartbeatRequest(prefs, appVersionName, lang, uiState).send()
            }

        `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$18`(isSyncing, false)

        `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$15`(syncOk, ok)

        // A failed send puts the client's message after a cross, e.g. errMsg "timeout" gives "✕
        // timeout". A success line comes from tr in three languages.
        `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$12`(syncMsg, if (ok) {
            tr(
                `SimPortNodeApp$lambda$9`(lang),
                "✓ Đã lưu & đồng bộ cấu hình SIM thành công!",
                "✓ Saved & synced SIM config!",
                "✓ 已保存并同步 SIM 配置！"
            )
        } else {
            "✕ $errMsg"
        })

        // syncMsg is read here only after `invoke$lambda$91$lambda$12` has been given the new
        // line, so the toast carries the message just written.
        android.widget.Toast.makeText(
            context,
            `MainActivityKt$SimPortNodeApp$3`.`invoke$lambda$91$lambda$11`(syncMsg),
            android.widget.Toast.LENGTH_SHORT
        ).show()

    }

}
