/*
 * One SIM slot's settings as NodePrefs stores them: number, carrier, role and whether it is used.
 */
package vn.ap.simport.node.data

data class SimSlotConfig(
    val slot: Int,
    val phone: String,
    val carrier: String,
    val role: String,
    val active: Boolean
)
