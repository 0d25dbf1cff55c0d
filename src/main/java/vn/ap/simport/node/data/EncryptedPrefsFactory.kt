/*
 * Opens the encrypted SharedPreferences that NodePrefs keeps its settings in.
 */
package vn.ap.simport.node.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * The AES-SIV scheme encrypts preference names deterministically, so the same key name always
 * finds its entry, while values use AES-GCM. Changing the file name opens a different, empty
 * store.
 */
object EncryptedPrefsFactory {
    fun create(context: Context, key: MasterKey): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            "simport_node_secure_prefs",
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
}
