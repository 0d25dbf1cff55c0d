/*
 * Renders a Confirm button that applies the role in target. A click stores target in localRole and
 * in NodePrefs, clears pendingRole, starts SimPortForegroundService, and shows a toast naming the
 * mode.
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

class RoleSelectAction(
    private val target: String,
    private val prefs: NodePrefs,
    private val context: Context,
    private val columnScope: ColumnScope,
    private val localRole: MutableState<String>,
    private val pendingRole: MutableState<String?>,
    private val lang: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                localRole.value = target
                prefs.localRole = target
                pendingRole.value = null

                val intent = Intent(context, SimPortForegroundService::class.java)
                // A failure to start the service is ignored
                runCatching {
                    // This runs only after the role is saved and pendingRole is cleared. If it
                    // throws, the new role stays stored and the toast below still appears.
                    context.startForegroundService(intent)
                }
                Toast.makeText(context, "Mode: " + target, Toast.LENGTH_SHORT).show()
            },
            content = { ConfirmLabel(lang)() },
        )
    }
}
