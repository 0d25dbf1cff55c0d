/* Stand-in for androidx.core.content.ContextCompat (Google Maven only): the called members, on the platform's own calls. */
package androidx.core.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object ContextCompat {
    const val RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED

    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? =
        context.registerReceiver(receiver, filter, flags)
}
