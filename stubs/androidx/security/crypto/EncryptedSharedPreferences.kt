/*
 * Stand-in for androidx.security.crypto.EncryptedSharedPreferences (Google Maven only). Its keys
 * live in the device's Android Keystore; where that keystore is missing, create() throws as
 * MasterKey.build() does, and callers use their fallback.
 */
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import java.security.KeyStore

object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        keyScheme: PrefKeyEncryptionScheme,
        valueScheme: PrefValueEncryptionScheme
    ): SharedPreferences {
        KeyStore.getInstance("AndroidKeyStore").load(null)
        throw UnsupportedOperationException("No Android Keystore for $fileName")
    }
}
