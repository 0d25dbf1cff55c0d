/*
 * Stand-in for the SMS gateway server that the node app talks to (the real one commands many
 * phones and can't be had here). A plain HTTP server on 127.0.0.1 that does the work for real:
 * it queues SMS jobs posted to /admin/jobs, hands them out on /api/node/pull, records reports,
 * heartbeats and SIM configs (listed by GET /admin/state), serves update info and an APK file it is
 * given, and refuses every licence request.
 *
 *   GatewayServer <port> [--token T] [--apk FILE --version-code N --version-name V] [--changelog TEXT...]
 */
package gateway

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.LocalDate

class GatewayServer(
    port: Int,
    private val token: String? = null,
    private val apk: File? = null,
    private val versionCode: Int = 0,
    private val versionName: String = "",
    private val changelog: String = ""
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val jobs = JSONArray()
    private val reports = JSONArray()
    private val heartbeats = JSONArray()
    private var simSlots: JSONArray? = null
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** Queues one SMS job and returns its id. */
    @Synchronized
    fun queueJob(phone: String, content: String, simSlot: Int = 1): Long {
        val id = jobs.length() + 1L
        jobs.put(JSONObject().put("job_id", id).put("phone", phone).put("content", content).put("sim_slot", simSlot).put("priority", 0).put("status", "queued"))
        return id
    }

    /** Jobs with their status, reports, heartbeats and the SIM config the node last sent. */
    @Synchronized
    fun state(): JSONObject = JSONObject().put("jobs", JSONArray(jobs.toString())).put("reports", JSONArray(reports.toString()))
        .put("heartbeats", JSONArray(heartbeats.toString())).put("sim_slots", simSlots ?: JSONObject.NULL)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = runCatching { JSONObject(body) }.getOrElse { JSONObject() }
        val path = exchange.requestURI.path
        if (path.startsWith("/api/node/") && token != null && exchange.requestHeaders.getFirst("X-Node-Token") != token) {
            return reply(exchange, 401, JSONObject().put("ok", false).put("message", "Invalid node token"))
        }
        when ("${exchange.requestMethod} $path") {
            "POST /admin/jobs" -> reply(exchange, 200, JSONObject().put("ok", true).put("job_id", queueJob(json.getString("phone"), json.getString("content"), json.optInt("sim_slot", 1))))
            "GET /admin/state" -> reply(exchange, 200, state())
            "POST /api/node/pull" -> {
                val handed = JSONArray()
                for (i in 0 until jobs.length()) {
                    val job = jobs.getJSONObject(i)
                    if (handed.length() < json.optInt("max_jobs", 1) && job.getString("status") == "queued") {
                        job.put("status", "assigned")
                        handed.put(job)
                    }
                }
                reply(exchange, 200, JSONObject().put("ok", true).put("jobs", handed).put("next_poll_sec", 2).put("min_interval_sec", 1))
            }
            "POST /api/node/report" -> {
                reports.put(json)
                for (i in 0 until jobs.length()) {
                    val job = jobs.getJSONObject(i)
                    if (job.getLong("job_id") == json.optLong("job_id")) job.put("status", json.optString("status"))
                }
                reply(exchange, 200, JSONObject().put("ok", true))
            }
            "POST /api/node/heartbeat" -> {
                heartbeats.put(json)
                json.optJSONArray("sim_slots")?.let { simSlots = it }
                val device = json.optString("device_uid")
                reply(exchange, 200, JSONObject().put("ok", true).put("message", "Heartbeat #${heartbeats.length()} recorded")
                    .put("account", JSONObject().put("uid", 1).put("label", "Gateway account").put("node_code", "N-" + device.take(6).uppercase())
                        .put("plan", "standard").put("expires_at", LocalDate.now().plusDays(30).toString()))
                    .put("local_license", JSONObject().put("allowed", false).put("lease_until", 0).put("max_workers", 0).put("token", ""))
                    .put("sim_slots", simSlots ?: JSONArray()))
            }
            "GET /api/node/app-update" -> reply(exchange, 200, JSONObject().put("version_code", if (apk != null) versionCode else 0)
                .put("version_name", versionName).put("apk_url", if (apk != null) "/downloads/app.apk" else "")
                .put("sha256", apk?.let { sha256(it.readBytes()) } ?: "").put("changelog", changelog))
            "GET /downloads/app.apk" -> if (apk != null) send(exchange, 200, apk.readBytes(), "application/vnd.android.package-archive")
                else reply(exchange, 404, JSONObject().put("ok", false).put("message", "No APK"))
            else -> if (path.contains("licen")) reply(exchange, 403, JSONObject().put("ok", false).put("message", "Licence refused"))
                else reply(exchange, 404, JSONObject().put("ok", false).put("message", "Not found"))
        }
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun reply(exchange: HttpExchange, code: Int, json: JSONObject) =
        send(exchange, code, json.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val words = args.flatMap { it.trim().split(Regex("\\s+")) }.filter { it.isNotEmpty() }
    fun option(name: String) = words.indexOf(name).takeIf { it >= 0 }?.let { words.getOrNull(it + 1) }
    val server = GatewayServer(
        words.firstOrNull()?.toIntOrNull() ?: 8099, option("--token"), option("--apk")?.let { File(it) },
        option("--version-code")?.toInt() ?: 0, option("--version-name") ?: "",
        words.indexOf("--changelog").takeIf { it >= 0 }?.let { words.drop(it + 1).joinToString(" ") } ?: ""
    ).start()
    println("Gateway stand-in on http://127.0.0.1:${server.port}/ (POST /admin/jobs, GET /admin/state)")
    Thread.currentThread().join()
}
