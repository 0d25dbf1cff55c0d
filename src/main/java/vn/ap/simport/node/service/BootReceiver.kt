/*
 * Starts the foreground service after the phone boots, when the node's auto-start setting is on.
 */
package vn.ap.simport.node.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import vn.ap.simport.node.data.NodePrefs

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (NodePrefs(context).autoStartOnBoot) {
            context.startForegroundService(Intent(context, SimPortForegroundService::class.java))
        }
    }
}
