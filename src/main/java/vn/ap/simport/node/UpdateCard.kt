/*
 * Renders the update notice inside a caller's column: a highlighted version line, an optional
 * changelog and a download button. All three read the same updateInfoState, which must hold a
 * non-null AppUpdateInfo whenever this card is composed. The button passes the state to
 * openUpdateUrl, which asks the system to view the APK link.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import vn.ap.simport.node.data.AppUpdateInfo

/**
 * Update card content: new version, changelog and a button that opens the APK link.
 */
@Composable
fun ColumnScope.UpdateCard(
    context: Context,
    langState: MutableState<String>,
    updateInfoState: MutableState<AppUpdateInfo?>
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Each of the three strings given to tr repeats the version name, so every language shows
        // the same version.
        Text(
            tr(
                langState.value,
                "Có bản cập nhật mới: v${updateInfoState.value!!.versionName}",
                "Update available: v${updateInfoState.value!!.versionName}",
                "发现新版本：v${updateInfoState.value!!.versionName}"
            ),
            color = Color(0xFF0F766E),
            fontWeight = FontWeight.SemiBold
        )
        // An empty changelog adds no Text at all, leaving only the title and the button.
        if (updateInfoState.value!!.changelog.length > 0) {
            Text(updateInfoState.value!!.changelog)
        }
        Button(onClick = { openUpdateUrl(context, updateInfoState) }) {
            Text(tr(langState.value, "Tải bản cập nhật", "Download update", "下载更新"))
        }
    }
}

private fun openUpdateUrl(context: Context, updateInfoState: MutableState<AppUpdateInfo?>) {
    try {
        // Any failure is caught and ignored, including a null state or no app able to view the
        // URI, so the tap then does nothing visible.
        val updateInfo = updateInfoState.value!!
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.apkUrl))
        )
    } catch (_: Throwable) {
    }
}
