/*
 * One line of the SMS log: an outbound job or an inbound message, with its result and time.
 */
package vn.ap.simport.node.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class SmsLogEntry(
    val direction: String,
    val phone: String,
    val content: String,
    val status: String,
    val simSlot: Int,
    val detail: String? = null,
    val timestamp: Long = System.currentTimeMillis()
) {
    val displayTime: String
        get() = SimpleDateFormat("HH:mm:ss dd/MM", Locale.ROOT).format(Date(timestamp))
}
