/*
 * Holds one queued SMS job: recipient, text, target SIM and priority.
 */
package vn.ap.simport.node.network

data class SmsJob(
    val jobId: Long,
    val phoneNumber: String,
    val content: String,
    val simSlot: Int,      // 1 = SIM1, 2 = SIM2
    val priority: Int
)
