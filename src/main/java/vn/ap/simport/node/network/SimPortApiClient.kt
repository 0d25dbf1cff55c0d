/*
 * Talks to the gateway server over HTTP with JSON bodies: pulls SMS jobs, reports their results,
 * sends heartbeats (which bring back account, licence and SIM slot data), checks for an app update
 * and downloads its APK. Every request carries the node token and the UI language. Calls block, so
 * callers run them off the main thread.
 */
package vn.ap.simport.node.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import vn.ap.simport.node.data.AppUpdateInfo
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Holds one OkHttpClient for all calls and attaches the node token and UI language to every
 * request built by request(). Every method blocks on execute(). Only sendHeartbeat, checkAppUpdate
 * and downloadAndVerifyApk catch failures; pullJobs and reportJob let network errors reach their
 * caller.
 */
class SimPortApiClient(serverUrl: String, private val token: String, private val lang: String) {
    private val baseUrl = serverUrl.trim().trimEnd('/')
    /**
     * A connect that takes longer than 15 s, or a read that waits longer than 30 s, makes
     * execute() throw.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Returns an unfinished builder so each caller chooses GET or POST. A path that starts with
     * "http" is used as a full URL, which is how absolute APK links are fetched; any other path is
     * appended to baseUrl.
     */
    private fun request(path: String) = Request.Builder()
        .url(if (path.startsWith("http")) path else baseUrl + path)
        .header("X-Node-Token", token)
        .header("Accept-Language", lang)

    /**
     * A reply body that is not a JSON object becomes an empty object, so callers read every field
     * through opt* with a default. Exceptions from execute() are not caught here.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        val req = request(path).post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        http.newCall(req).execute().use { resp ->
            val text = resp.body.string()
            val json = runCatching { JSONObject(text) }.getOrElse { JSONObject() }
            // A non-2xx reply without its own "ok" field becomes ok=false with "HTTP <code>"; for
            // example, a 502 HTML page turns into {"ok":false,"message":"HTTP 502"}. A non-2xx
            // reply that already carries "ok" passes through unchanged, so the server's own
            // message is kept.
            if (!resp.isSuccessful && !json.has("ok")) json.put("ok", false).put("message", "HTTP ${resp.code}")
            return json
        }
    }

    fun pullJobs(maxJobs: Int, batteryPct: Int, isCharging: Boolean, deviceUid: String, modelName: String): PullResponse {
        val json = post(
            "/api/node/pull",
            JSONObject().put("max_jobs", maxJobs).put("battery_pct", batteryPct).put("charging", isCharging)
                .put("device_uid", deviceUid).put("model", modelName)
        )
        // A missing "jobs" array gives an empty list. Each job needs job_id, phone and content, or
        // getLong/getString throws and the whole pull fails. sim_slot and priority default to 0.
        val items = json.optJSONArray("jobs") ?: JSONArray()
        val jobs = (0 until items.length()).map { i ->
            val job = items.getJSONObject(i)
            SmsJob(job.getLong("job_id"), job.getString("phone"), job.getString("content"), job.optInt("sim_slot", 0), job.optInt("priority", 0))
        }
        // When fields are absent, the defaults are: not ok, poll again after 15 s, wait 1 s
        // between jobs. A notice that is missing or blank becomes null.
        return PullResponse(
            ok = json.optBoolean("ok", false),
            jobs = jobs,
            nextPollSec = json.optInt("next_poll_sec", 15),
            minIntervalSec = json.optInt("min_interval_sec", 1),
            notice = json.optString("notice", "").ifBlank { null }
        )
    }

    /**
     * Null error fields are sent as JSON null instead of being left out. The result is the
     * server's ok flag, and false when that flag is absent.
     */
    fun reportJob(jobId: Long, status: String, errorCode: String?, errorDetail: String?): Boolean =
        post(
            "/api/node/report",
            JSONObject().put("job_id", jobId).put("status", status)
                .put("error_code", errorCode ?: JSONObject.NULL).put("error_detail", errorDetail ?: JSONObject.NULL)
        ).optBoolean("ok", false)

    /** Returns (ok, message); a network failure comes back as (false, its message). */
    fun sendHeartbeat(
        batteryPct: Int,
        charging: Boolean,
        appVersion: String,
        localSimSlots: JSONArray? = null,
        onAccountInfo: (Int, String, String, String, String) -> Unit = { _, _, _, _, _ -> },
        deviceUid: String = "",
        onLicenseInfo: (Boolean, Long, Int, String) -> Unit = { _, _, _, _ -> },
        onSlotsSync: (JSONArray?) -> Unit = {}
    ): Pair<Boolean, String> {
        val json = try {
            post(
                "/api/node/heartbeat",
                JSONObject().put("battery_pct", batteryPct).put("charging", charging).put("app_version", appVersion)
                    .put("device_uid", deviceUid).put("sim_slots", localSimSlots ?: JSONObject.NULL)
            )
        } catch (e: Exception) {
            // When the exception has no message, its class name is used, so the returned text is
            // never null.
            return Pair(false, e.message ?: e.javaClass.simpleName)
        }
        val ok = json.optBoolean("ok", false)
        // The callbacks run only on an ok reply, and each one only when its object is present.
        // Inner fields that are missing reach the callback as 0, "" or false.
        if (ok) {
            json.optJSONObject("account")?.let {
                onAccountInfo(it.optInt("uid"), it.optString("label"), it.optString("node_code"), it.optString("plan"), it.optString("expires_at"))
            }
            json.optJSONObject("local_license")?.let {
                onLicenseInfo(it.optBoolean("allowed"), it.optLong("lease_until"), it.optInt("max_workers"), it.optString("token"))
            }
            // has() separates the two cases: a "sim_slots" key whose value is not an array calls
            // onSlotsSync(null), while a missing key skips the callback entirely.
            if (json.has("sim_slots")) onSlotsSync(json.optJSONArray("sim_slots"))
        }
        return Pair(ok, json.optString("message", if (ok) "OK" else "Error"))
    }

    /** The latest version the server offers, or null when it has none or cannot be reached. */
    fun checkAppUpdate(): AppUpdateInfo? = runCatching {
        // The return null inside use leaves checkAppUpdate directly on a non-2xx reply. Any
        // exception, including a missing version_code, version_name or apk_url, becomes null
        // through getOrNull.
        val req = request("/api/node/app-update").get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val json = JSONObject(resp.body.string())
            // A relative apk_url such as "/files/app.apk" is prefixed with baseUrl. An empty one
            // stays empty. sha256 and changelog default to "".
            AppUpdateInfo(
                versionCode = json.getInt("version_code"),
                versionName = json.getString("version_name"),
                apkUrl = json.getString("apk_url").let { if (it.isEmpty() || it.startsWith("http")) it else baseUrl + it },
                sha256 = json.optString("sha256", ""),
                changelog = json.optString("changelog", "")
            )
        }
    }.getOrNull()

    /** Downloads the APK into target and checks its SHA-256 when one is given: (verified, error). */
    fun downloadAndVerifyApk(apkUrl: String, sha256: String, target: File): Pair<Boolean, String?> = try {
        // The node token header is sent with the APK request too, even when apkUrl points to
        // another host.
        http.newCall(request(apkUrl).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) return Pair(false, "HTTP ${resp.code}")
            // Overwrites target with the streamed body. The hash is computed afterwards from the
            // file, not from the stream.
            target.outputStream().use { out -> resp.body.byteStream().copyTo(out) }
        }
        // Reads the whole file back into memory and hashes it into 64 lowercase hex characters.
        val digest = MessageDigest.getInstance("SHA-256").digest(target.readBytes()).joinToString("") { "%02x".format(it) }
        // A blank expected hash skips the comparison, so the result is (true, null) with nothing
        // checked. The comparison trims the expected value and ignores case. Only a mismatch
        // deletes the file.
        if (sha256.isNotBlank() && !digest.equals(sha256.trim(), ignoreCase = true)) {
            target.delete()
            Pair(false, "SHA-256 mismatch")
        } else {
            Pair(true, null)
        }
    } catch (e: Exception) {
        Pair(false, e.message ?: e.javaClass.simpleName)
    }
}
