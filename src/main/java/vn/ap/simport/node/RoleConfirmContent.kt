/*
 * Renders the confirm button of the mode-switch dialog, labelled by ConfirmButtonLabel. It shares
 * pendingRole with DismissRoleSheet, which also clears that state to close the dialog.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.service.SimPortForegroundService

/**
 * "Xác nhận" button content of the mode-switch AlertDialog.
 *
 * Sequence:
 *   1. prefs.localRole = target.
 *   2. dismiss the dialog (clears the pending role).
 *   3. start the foreground service; a failure to start is ignored.
 *   4. Toast "Mode: X".
 */
@Composable
internal fun RoleConfirmContent(
    prefs: NodePrefs,
    target: String,
    context: Context,
    columnScope: ColumnScope,
    pendingRole: MutableState<String?>,
    lang: MutableState<String>,
) {
    // The role is saved before the service is started, so prefs already hold the new role when the
    // start is requested. The toast shows the raw target string, not translated text.
    Button(onClick = {
        prefs.localRole = target
        pendingRole.value = null
        val intent = Intent(context, SimPortForegroundService::class.java)
        runCatching { context.startForegroundService(intent) }
        Toast.makeText(context, "Mode: $target", Toast.LENGTH_SHORT).show()
    }) {
        ConfirmButtonLabel(lang = lang)
    }
}
