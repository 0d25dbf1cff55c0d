/*
 * Resolves this phone's identity: a SHA-256 (hex) of ANDROID_ID and model, a short form of it for
 * display, and the model name.
 */
package vn.ap.simport.node.data

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

object DeviceIdentity {
    fun resolve(context: Context): DeviceIdentityInfo {
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: ""
        val model = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        val digest = MessageDigest.getInstance("SHA-256").digest("$androidId|$model".toByteArray(Charsets.UTF_8))
        val hash = digest.joinToString("") { "%02x".format(it) }
        return DeviceIdentityInfo(hash, hash.take(8).uppercase(Locale.ROOT), model)
    }
}
