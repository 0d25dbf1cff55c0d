/*
 * The gateway's answer to a job pull: whether it was accepted, the jobs handed out, how long to
 * wait before the next pull and between jobs, and an optional notice for the node.
 */
package vn.ap.simport.node.network

data class PullResponse(
    val ok: Boolean,
    val jobs: List<SmsJob>,
    val nextPollSec: Int,
    val minIntervalSec: Int,
    val notice: String?
)
