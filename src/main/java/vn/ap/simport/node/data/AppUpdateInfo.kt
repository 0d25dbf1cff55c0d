/*
 * Describes an available app update: its version code and name, APK URL, optional SHA-256 checksum
 * and changelog.
 */
package vn.ap.simport.node.data

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String = "",
    val changelog: String
)
