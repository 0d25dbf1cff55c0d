/*
 * Logs each incoming SMS as an inbound entry of the node's log. When filter keywords are set, only
 * a message whose text contains one of them (ignoring case) is logged.
 */
package vn.ap.simport.node.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SubscriptionManager
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.SmsLogEntry
import java.util.Locale

class SmsInboundReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        val keywords = NodePrefs(context).keywordList()
        // A long SMS arrives in several parts; they are joined per sender.
        val slot = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 0) + 1
        NodeRuntimeState.initPersistence(context)
        parts.filterNotNull().groupBy { it.displayOriginatingAddress.orEmpty() }.forEach { (sender, messages) ->
            val body = messages.joinToString("") { it.displayMessageBody.orEmpty() }
            val text = body.lowercase(Locale.ROOT)
            if (keywords.isEmpty() || keywords.any { text.contains(it) }) {
                NodeRuntimeState.addLog(SmsLogEntry("inbound", sender, body, "received", slot))
            }
        }
    }
}
