/*
 * A worker phone's client of the LAN master's LocalHttpServer: registers the worker, pulls the
 * messages leased to it and acknowledges each result. Every request carries the master's key in
 * X-Local-Key. Calls block, so callers run them off the main thread.
 */
package vn.ap.simport.node.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LanWorkerClient(masterUrl: String, private val key: String, private val workerId: String) {
    private val baseUrl = masterUrl.trim().trimEnd('/')
    private val http = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()

    private fun post(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url(baseUrl + path).header("X-Local-Key", key)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        http.newCall(request).execute().use { resp ->
            val json = runCatching { JSONObject(resp.body.string()) }.getOrElse { JSONObject() }
            if (!json.optBoolean("ok", false)) throw IllegalStateException(json.optString("message", "HTTP ${resp.code}"))
            return json
        }
    }

    fun register(deviceName: String, battery: Int, simSlots: JSONArray) {
        post("/api/workers/register", JSONObject().put("worker_id", workerId).put("device_name", deviceName).put("battery", battery).put("sim_slots", simSlots))
    }

    /** Messages leased to this worker: id, phone_number, content, sim_slot. */
    fun pull(limit: Int): List<JSONObject> {
        val jobs = post("/api/workers/pull", JSONObject().put("worker_id", workerId).put("limit", limit)).optJSONArray("jobs") ?: JSONArray()
        return (0 until jobs.length()).map { jobs.getJSONObject(it) }
    }

    fun ack(id: Long, ok: Boolean, errorDetail: String?) {
        post("/api/workers/ack", JSONObject().put("id", id).put("worker_id", workerId).put("ok", ok).put("error_detail", errorDetail ?: ""))
    }
}
