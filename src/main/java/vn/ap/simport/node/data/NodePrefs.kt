/*
 * Keeps the node's settings in one SharedPreferences store, which is encrypted when a Keystore
 * master key can be built and a plain private file otherwise. Most properties read a single key
 * with a default and write it back, trimming or clamping the value first. A few methods write
 * several keys in one edit so related values change together: SIM slots, account info, the local
 * license, and the clock baseline. Some getters create and store a value on first read, such as
 * the install UUID and the local API key. The clock check keeps a wall-clock baseline between
 * calls and sets a tamper flag that stays set until clearClockTamper runs.
 */
package vn.ap.simport.node.data

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.security.crypto.MasterKey
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class NodePrefs(context: Context) {
    private val prefs: SharedPreferences

    val isKeystoreFallback: Boolean

    init {
        // Any exception while building the key or opening the encrypted store is caught here and
        // does not reach the caller.
        val secure = runCatching {
            val key = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedPrefsFactory.create(context, key)
        }
        // Exposed so callers can tell when settings are going to the unencrypted fallback file
        // rather than the encrypted store.
        isKeystoreFallback = secure.isFailure
        // Falls back to plain preferences when the Keystore-backed store cannot be opened.
        prefs = if (secure.isFailure) {
            context.getSharedPreferences("simport_node_fallback_prefs", Context.MODE_PRIVATE)
        } else {
            secure.getOrThrow()
        }
    }

    /** Whether the node starts automatically on boot. */
    var autoStartOnBoot: Boolean
        get() = prefs.getBoolean("auto_start_on_boot", true)
        set(value) = prefs.edit().putBoolean("auto_start_on_boot", value).apply()

    fun getInstallUuid(): String {
        // Blank counts as missing, so a stored empty string also leads to a new UUID.
        val existing = prefs.getString("install_uuid", "").orEmpty()
        if (existing.isNotBlank()) return existing
        val fresh = UUID.randomUUID().toString()
        // commit writes synchronously, so the new ID is on disk before it is returned and later
        // reads see the same value.
        prefs.edit().putString("install_uuid", fresh).commit()
        return fresh
    }

    var serverUrl: String
        get() = prefs.getString("server_url", "https://gateway-server.example") ?: "https://gateway-server.example"
        set(value) {
            prefs.edit().putString("server_url", value.trim().trimEnd('/')).commit()
        }

    var nodeToken: String
        get() = prefs.getString("node_token", "") ?: ""
        set(value) {
            prefs.edit().putString("node_token", value.trim()).commit()
        }

    fun getSimConfig(slot: Int): SimSlotConfig {
        // Slot 1 defaults to active with carrier "viettel"; every other slot defaults to inactive
        // with carrier "other".
        val carrierFallback = if (slot == 1) "viettel" else "other"
        return SimSlotConfig(
            slot = slot,
            phone = prefs.getString("sim${slot}_phone", "") ?: "",
            carrier = prefs.getString("sim${slot}_carrier", carrierFallback)
                ?: "other",
            role = prefs.getString("sim${slot}_role", "all") ?: "all",
            active = prefs.getBoolean("sim${slot}_active", slot == 1),
        )
    }

    /**
     * True once any slot has been saved through saveSimConfig, or if either slot already holds a
     * phone number.
     */
    fun hasLocalSimConfig(): Boolean =
        prefs.getBoolean("sim_config_saved", false) ||
            getSimConfig(1).phone.isNotBlank() || getSimConfig(2).phone.isNotBlank()

    fun restoreSimSlotsFromServer(sims: JSONArray?): Boolean {
        // Server data is applied only when nothing is configured locally, so local edits are never
        // overwritten by this method.
        if (sims == null || sims.length() == 0 || hasLocalSimConfig()) return false
        var restored = false
        // The local-config check runs once before the loop, so every valid entry is applied even
        // after the first save sets sim_config_saved. If two entries share a slot, the later one
        // wins.
        for (i in 0 until sims.length()) {
            val sim = sims.optJSONObject(i) ?: continue
            val slot = sim.optInt("slot", 0)
            // Entries with a missing or out-of-range slot, for example 0 or 3, are skipped.
            if (slot == 1 || slot == 2) {
                saveSimConfig(
                    SimSlotConfig(
                        slot = slot,
                        phone = sim.optString("phone", ""),
                        carrier = sim.optString("carrier", if (slot == 1) "viettel" else "other"),
                        role = sim.optString("role", "all"),
                        active = sim.optBoolean("active", slot == 1),
                    ),
                )
                restored = true
            }
        }
        return restored
    }

    var simDirty: Boolean
        get() = prefs.getBoolean("sim_dirty", false)
        set(value) {
            prefs.edit().putBoolean("sim_dirty", value).commit()
        }

    var lastHeartbeatEpoch: Long
        get() = prefs.getLong("last_hb_epoch", 0L)
        set(value) {
            prefs.edit().putLong("last_hb_epoch", value).commit()
        }

    var highestGenerationId: Int
        get() = prefs.getInt("highest_gen_id", 0)
        set(value) {
            // Negative values are stored as 0.
            prefs.edit().putInt("highest_gen_id", value.coerceAtLeast(0)).commit()
        }

    var localPort: Int
        get() = prefs.getInt("local_port", 8765).coerceIn(1024, 65535)
        set(value) {
            prefs.edit().putInt("local_port", value.coerceIn(1024, 65535)).commit()
        }

    var localApiKey: String
        get() {
            val existing = prefs.getString("local_api_key", "").orEmpty()
            if (existing.isNotBlank()) return existing
            // The key is "spl_" plus the first 24 hex characters of a UUID with its dashes
            // removed, 28 characters in all.
            val generated = "spl_" + UUID.randomUUID().toString().replace("-", "").take(24)
            prefs.edit().putString("local_api_key", generated).commit()
            return generated
        }
        set(value) {
            prefs.edit().putString("local_api_key", value.trim()).commit()
        }

    var localEnabled: Boolean
        get() = prefs.getBoolean("local_enabled", false)
        set(value) {
            prefs.edit().putBoolean("local_enabled", value).commit()
        }

    /** cloud | master | worker */
    var localRole: String
        get() = prefs.getString("local_role", if (localEnabled) "master" else "cloud")
            ?: "cloud"
        set(value) {
            // Any value other than "master" or "worker" is stored as "cloud".
            val role = when (value) {
                "master", "worker" -> value
                else -> "cloud"
            }
            // Role and localEnabled are written together, so localEnabled is true only when the
            // role is master.
            prefs.edit()
                .putString("local_role", role)
                .putBoolean("local_enabled", role == "master")
                .commit()
        }

    var localMasterUrl: String
        get() = prefs.getString("local_master_url", "") ?: ""
        set(value) {
            prefs.edit().putString("local_master_url", value.trim().trimEnd('/')).commit()
        }

    var localMasterToken: String
        get() = prefs.getString("local_master_token", "") ?: ""
        set(value) {
            prefs.edit().putString("local_master_token", value.trim()).commit()
        }

    /** Maximum number of local workers. */
    var localMaxWorkers: Int
        get() = prefs.getInt("local_max_workers", 5)
        set(value) {
            prefs.edit().putInt("local_max_workers", value.coerceAtLeast(0)).commit()
        }

    var localLicenseToken: String
        get() = prefs.getString("local_lic_tok", "") ?: ""
        set(value) {
            prefs.edit().putString("local_lic_tok", value.trim()).commit()
        }

    var localAllowed: Boolean
        get() = prefs.getBoolean("local_allowed", false)
        set(value) {
            prefs.edit().putBoolean("local_allowed", value).commit()
        }

    var localLeaseUntilEpoch: Long
        get() = prefs.getLong("local_lease_until", 0L)
        set(value) {
            prefs.edit().putLong("local_lease_until", value).commit()
        }

    fun isLocalLicenseValid(context: Context? = null, deviceUid: String = ""): Boolean {
        // The signature check runs only when a context is passed; without one it is skipped.
        if (context != null && !RuntimeIntegrity.isOfficialReleaseSignature(context)) return false
        val signed = localLicenseToken
        // A stored signed token takes precedence. Its verification result is final, and the
        // allowed flag and lease are then not consulted.
        if (signed.isNotBlank()) return RuntimeIntegrity.verifySignedToken(signed, deviceUid)
        if (!localAllowed) return false
        // The lease is stored in epoch seconds, so the current time is converted from milliseconds
        // before comparing.
        return (System.currentTimeMillis() / 1000L) < localLeaseUntilEpoch
    }

    fun saveLocalLicense(allowed: Boolean, leaseUntilEpoch: Long, maxWorkers: Int = localMaxWorkers, signedToken: String = "") {
        // All four license fields go in a single commit. An empty signedToken clears any earlier
        // token, so isLocalLicenseValid falls back to the allowed flag and lease.
        prefs.edit()
            .putBoolean("local_allowed", allowed)
            .putLong("local_lease_until", leaseUntilEpoch)
            .putInt("local_max_workers", maxWorkers.coerceAtLeast(0))
            .putString("local_lic_tok", signedToken.trim())
            .commit()
    }

    var localWebhookUrl: String
        get() = prefs.getString("local_webhook_url", "") ?: ""
        set(value) {
            prefs.edit().putString("local_webhook_url", value.trim()).commit()
        }

    var localAdminPassword: String
        get() = prefs.getString("local_admin_pass", "") ?: ""
        set(value) {
            prefs.edit().putString("local_admin_pass", value.trim()).commit()
        }

    var filterKeywords: String
        get() = prefs.getString("filter_keywords", "") ?: ""
        set(value) = prefs.edit().putString("filter_keywords", value.trim()).apply()

    var langUserSelected: Boolean
        get() = prefs.getBoolean("lang_user_selected", false)
        set(value) {
            prefs.edit().putBoolean("lang_user_selected", value).commit()
        }

    var lang: String
        get() {
            // An explicit user choice overrides the device locale. Otherwise only the language
            // part of the locale is used: "vi-VN" gives "vi", "zh-TW" gives "zh", and anything
            // else gives "en".
            if (langUserSelected) {
                return prefs.getString("lang", "en") ?: "en"
            }
            val locale = Locale.getDefault()
            val tag = locale.language.lowercase(Locale.ROOT)
            return when {
                tag.startsWith("vi") -> "vi"
                tag.startsWith("zh") -> "zh"
                else -> "en"
            }
        }
        set(value) {
            // Any setter call marks the language as user-selected, so the getter stops following
            // the device locale.
            prefs.edit().putString("lang", value).putBoolean("lang_user_selected", true).commit()
        }

    var lastSyncTime: String
        get() = prefs.getString("last_sync_time", "-") ?: "-"
        set(value) = prefs.edit().putString("last_sync_time", value).apply()

    /** Default SIM slot, either 1 or 2. */
    var defaultSimSlot: Int
        get() = prefs.getInt("default_sim_slot", 1)
        set(value) = prefs.edit().putInt("default_sim_slot", if (value == 2) 2 else 1).apply()

    /** Account session info. */
    var accountUid: Int
        get() = prefs.getInt("acc_uid", 0)
        set(value) {
            prefs.edit().putInt("acc_uid", value).commit()
        }

    var accountLabel: String
        get() = prefs.getString("acc_label", "") ?: ""
        set(value) {
            prefs.edit().putString("acc_label", value).commit()
        }

    var accountNodeCode: String
        get() = prefs.getString("acc_node_code", "") ?: ""
        set(value) {
            prefs.edit().putString("acc_node_code", value).commit()
        }

    var accountPlanCode: String
        get() = prefs.getString("acc_plan", "") ?: ""
        set(value) {
            prefs.edit().putString("acc_plan", value).commit()
        }

    var accountExpiresAt: String
        get() = prefs.getString("acc_exp", "") ?: ""
        set(value) {
            prefs.edit().putString("acc_exp", value).commit()
        }

    var clockTampered: Boolean
        get() = prefs.getBoolean("clock_tampered", false)
        set(value) {
            prefs.edit().putBoolean("clock_tampered", value).commit()
        }

    fun saveAccountInfo(
        uid: Int,
        label: String,
        nodeCode: String,
        planCode: String,
        expiresAt: String,
    ) {
        prefs.edit()
            .putInt("acc_uid", uid)
            .putString("acc_label", label)
            .putString("acc_node_code", nodeCode)
            .putString("acc_plan", planCode)
            .putString("acc_exp", expiresAt)
            .commit()
    }

    /**
     * Marks local config as saved, which stops restoreSimSlotsFromServer from applying server
     * slots afterwards. Only the phone number is trimmed.
     */
    fun saveSimConfig(config: SimSlotConfig) {
        prefs.edit()
            .putString("sim${config.slot}_phone", config.phone.trim())
            .putString("sim${config.slot}_carrier", config.carrier)
            .putString("sim${config.slot}_role", config.role)
            .putBoolean("sim${config.slot}_active", config.active)
            .putBoolean("sim_config_saved", true)
            .commit()
    }

    /**
     * Always gives two entries, slot 1 then slot 2, using the getSimConfig defaults for slots
     * never saved.
     */
    fun simSlotsJsonArray(): JSONArray {
        val slots = JSONArray()
        listOf(getSimConfig(1), getSimConfig(2)).forEach { config ->
            slots.put(
                JSONObject()
                    .put("slot", config.slot)
                    .put("phone", config.phone)
                    .put("carrier", config.carrier)
                    .put("role", config.role)
                    .put("active", config.active)
            )
        }
        return slots
    }

    /** Clears the clock tamper flag and resets the stored wall-clock baseline. */
    fun clearClockTamper() {
        // Resetting the baseline to now keeps the next checkClockIntegrity call from flagging the
        // same rollback again.
        prefs.edit()
            .putBoolean("clock_tampered", false)
            .putLong("last_wall_ms", System.currentTimeMillis())
            .commit()
    }

    /**
     * Detects manual system clock rollback.
     * Compares the wall clock with the last persisted value and with the given server epoch;
     * locks if the time was set backwards.
     */
    fun checkClockIntegrity(serverEpoch: Long = 0L): Boolean {
        val now = System.currentTimeMillis()
        val uptime = SystemClock.elapsedRealtime()
        val lastWall = prefs.getLong("last_wall_ms", 0L)
        // Allows 5 minutes of backward drift. For example, with a baseline of 1,000,000 ms and now
        // at 600,000 ms, now is below 700,000, so the clock is flagged.
        if (lastWall > 0L && now < lastWall - 300_000L) {
            clockTampered = true
            return false
        }
        // serverEpoch is in seconds and gets the same 300-second allowance: with server 1000 and
        // local 600, 600 < 700, so the clock is flagged.
        if (serverEpoch > 0L && (now / 1000L) < serverEpoch - 300L) {
            clockTampered = true
            return false
        }
        // The baseline moves forward only when both checks pass, so a flagged rollback leaves the
        // earlier baseline in place.
        prefs.edit()
            .putLong("last_wall_ms", now)
            .putLong("last_up_ms", uptime)
            .commit()
        // Returns false while an earlier tamper flag is still set, even if this call's checks
        // passed.
        return !clockTampered
    }

    /** Generates and stores a new local API key. */
    fun rotateLocalApiKey(): String {
        val generated = "spl_" + java.util.UUID.randomUUID().toString().replace("-", "").take(24)
        // Goes through the localApiKey setter, which trims the value and commits it.
        localApiKey = generated
        return generated
    }

    /** Snapshot of the local cluster settings for backup. */
    fun exportClusterBackupJson(): JSONObject = JSONObject()
        .put("local_port", localPort)
        .put("local_api_key", localApiKey)
        .put("local_admin_pass", localAdminPassword)
        .put("local_webhook_url", localWebhookUrl)

    fun importClusterBackupJson(json: JSONObject) {
        // Goes through the localPort setter, so imported ports are clamped to 1024–65535.
        if (json.has("local_port")) localPort = json.optInt("local_port", 8765)
        // A blank key is ignored, so the existing key is kept.
        if (json.optString("local_api_key", "").isNotBlank()) localApiKey = json.optString("local_api_key")
        if (json.has("local_admin_pass")) localAdminPassword = json.optString("local_admin_pass", "")
        if (json.has("local_webhook_url")) localWebhookUrl = json.optString("local_webhook_url", "")
    }

    /**
     * Splits on commas and newlines, then lowercases and drops empty items: "Foo, bar\n\nBAZ"
     * gives ["foo", "bar", "baz"].
     */
    fun keywordList(): List<String> =
        filterKeywords.split(",", "\n").map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotEmpty() }
}
