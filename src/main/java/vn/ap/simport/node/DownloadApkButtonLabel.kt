/*
 * Builds the download button label, putting the stored update's versionName into each language
 * variant that goes to tr and then to n2_2.b.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import d0.n2_2

import vn.ap.simport.node.data.AppUpdateInfo

internal class DownloadApkButtonLabel(
    val lang: MutableState<String>,
    val updateInfo: MutableState<AppUpdateInfo?>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Recompose unless the inputs are unchanged and the composer may skip this group
        if ((changed and 0x11 xor 0x10) != 0 || !composer.skipping) {
        // updateInfo.value must be non-null here, since !! throws otherwise;
        // checkForUpdate sets it only when a version code above 150 arrives.
        n2_2.b(tr(lang.value, "Tải APK v${updateInfo.value!!.versionName}", "Download APK v${updateInfo.value!!.versionName}", "下载 APK v${updateInfo.value!!.versionName}"), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, (0x0 and changed), 0x1FFFE)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
