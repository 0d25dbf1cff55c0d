/*
 * Stand-in for androidx.security.crypto.MasterKey (Google Maven only). The key lives in the
 * device's Android Keystore; where that keystore is missing, build() throws as the real one does.
 */
package androidx.security.crypto

import android.content.Context
import java.security.KeyStore

class MasterKey private constructor(val alias: String) {
    enum class KeyScheme { AES256_GCM }

    class Builder(private val context: Context) {
        private var scheme: KeyScheme? = null

        fun setKeyScheme(keyScheme: KeyScheme) = apply { scheme = keyScheme }

        fun build(): MasterKey {
            KeyStore.getInstance("AndroidKeyStore").load(null)
            return MasterKey("_androidx_security_master_key_")
        }
    }
}
