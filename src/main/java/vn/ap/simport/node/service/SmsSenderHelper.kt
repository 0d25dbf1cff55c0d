/*
 * Sends an SMS through the SmsManager for a chosen SIM and suspends until the carrier reports
 * back. resolveSmsManager picks the subscription for the slot. sendMultipart splits the text,
 * registers a receiver on an action unique to the request, and sends one PendingIntent per part.
 * It then waits up to 45 seconds for a result, and the receiver is unregistered whatever the
 * outcome.
 */
package vn.ap.simport.node.service

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicInteger

object SmsSenderHelper {
    fun resolveSmsManager(context: Context, simSlot: Int): SmsManager {
        val subManager = context.getSystemService(SubscriptionManager::class.java)
        // Reading the list can throw without phone-state permission; that yields an empty list and
        // so the default manager.
        val subscriptions = runCatching { subManager?.activeSubscriptionInfoList.orEmpty() }.getOrDefault(emptyList())
        // Slot 2 maps to index 1; any other value maps to index 0.
        val targetSlot = if (simSlot == 2) 1 else 0
        // Falls back to the first active subscription when none matches the slot, or to null when
        // there are none.
        val subscription = subscriptions.firstOrNull { it.simSlotIndex == targetSlot } ?: subscriptions.firstOrNull()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val base = context.getSystemService(SmsManager::class.java) ?: SmsManager.getDefault()
            subscription?.let { base.createForSubscriptionId(it.subscriptionId) } ?: base
        } else {
            subscription?.let { SmsManager.getSmsManagerForSubscriptionId(it.subscriptionId) } ?: SmsManager.getDefault()
        }
    }

    suspend fun sendMultipart(
        context: Context,
        requestId: Long,
        recipient: String,
        message: String,
        simSlot: Int
    ): SmsSendResult {
        val smsManager = resolveSmsManager(context, simSlot)
        val parts = smsManager.divideMessage(message)
        // Kept at least 1 so the countdown and the intent list are never empty.
        val expectedParts = parts.size.coerceAtLeast(1)
        // Including requestId keeps concurrent sends from receiving each other's callbacks.
        val action = "vn.ap.simport.node.SMS_SENT_$requestId"
        val remaining = AtomicInteger(expectedParts)
        var firstError: SmsSendResult? = null
        val completion = CompletableDeferred<SmsSendResult>()

        // Completes on the first failed part, or once every part has reported success.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                val result = if (resultCode == Activity.RESULT_OK) {
                    SmsSendResult(true)
                } else {
                    if (firstError == null) {
                        // Only the first failure is stored, so later failing parts report that
                        // same result.
                        firstError = SmsSendResult(false, "ERR_CARRIER_FAILED", "Carrier send failed code=$resultCode")
                    }
                    firstError!!
                }

                // A failure completes at once, while successes count down, so three parts complete
                // on the third success; later complete calls are ignored.
                if (!result.success) {
                    completion.complete(result)
                } else if (remaining.decrementAndGet() == 0) {
                    completion.complete(result)
                }
            }
        }

        val filter = IntentFilter(action)
        // Registered before sending so no early callback is missed, and not exported so only this
        // app's broadcasts arrive.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        return try {
            val pendingIntents = (0 until expectedParts).map { partIndex ->
                val intent = Intent(action).setPackage(context.packageName)
                PendingIntent.getBroadcast(
                    context,
                    ((requestId * 10L) + partIndex).toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }

            if (expectedParts == 1) {
                smsManager.sendTextMessage(recipient, null, parts[0], pendingIntents[0], null)
            } else {
                smsManager.sendMultipartTextMessage(recipient, null, parts, ArrayList(pendingIntents), null)
            }
            // With no result within 45 seconds, the send is reported as a lease timeout.
            withTimeoutOrNull(45_000) { completion.await() }
                ?: SmsSendResult(false, "ERR_NODE_LEASE_TIMEOUT", "SMS send callback timed out")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SmsSendResult(false, "ERR_CARRIER_FAILED", e.message)
        } finally {
            // runCatching absorbs the error raised if the receiver is not registered.
            runCatching { context.unregisterReceiver(receiver) }
        }
    }
}
