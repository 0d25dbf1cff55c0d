/*
 * Bundles fullUid, shortId and modelName into one immutable value that compares by content.
 */
package vn.ap.simport.node.data

data class DeviceIdentityInfo(
    val fullUid: String,
    val shortId: String,
    val modelName: String
)
