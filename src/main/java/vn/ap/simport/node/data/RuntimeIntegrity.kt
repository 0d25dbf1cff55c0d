/*
 * Licence checks for the LAN master mode. An official release is signed with the publisher's
 * certificate and a local licence token is signed with the publisher's key; neither the
 * certificate digest nor the public key ships with this build, so both checks refuse.
 */
package vn.ap.simport.node.data

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object RuntimeIntegrity {
    // Publisher certificate SHA-256 digests; none is known to this build.
    private val officialCertDigests = emptySet<String>()

    fun isOfficialReleaseSignature(context: Context): Boolean = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val signers = info.signingInfo?.apkContentsSigners.orEmpty()
        signers.isNotEmpty() && signers.all { sig ->
            val digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray())
            digest.joinToString("") { "%02x".format(it) } in officialCertDigests
        }
    }.getOrDefault(false)

    // A token can only be checked against the publisher's public key, which this build lacks.
    fun verifySignedToken(token: String, deviceUid: String): Boolean = false
}
