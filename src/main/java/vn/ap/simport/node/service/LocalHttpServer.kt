/*
 * The LAN master's HTTP server. It accepts connections on the local port (acceptConnections) and
 * answers JSON requests over LocalClusterDb: worker registration, the message queue, pull and ack
 * for workers, the admin password, API key rotation and backup export/import. Every request needs
 * the X-Local-Key header; key rotation and backups also need X-Admin-Password. Queue and ack
 * events are posted to the webhook, when one is set.
 */
package vn.ap.simport.node.service

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject
import vn.ap.simport.node.data.LocalClusterDb
import vn.ap.simport.node.data.NodePrefs
import java.io.ByteArrayOutputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket

/**
 * start launches acceptConnections with prefs.localPort on an IO scope. Each connection handed to
 * handleClient is parsed by serve and answered by route, and all of them share one LocalClusterDb
 * and the prefs.
 */
class LocalHttpServer(context: Context, private val prefs: NodePrefs) {
    private val db = LocalClusterDb(context)
    private val appContext = context.applicationContext
    /**
     * A non-null scope means the server is started. start does nothing until stop has set it back
     * to null.
     */
    private var scope: CoroutineScope? = null
    @Volatile var serverSocket: ServerSocket? = null
    /**
     * Shared client for webhook deliveries made through fireLanWebhook.
     */
    val webhookHttp = OkHttpClient()

    fun start() {
        if (scope != null) return
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO).also { it.launch { acceptConnections(this@LocalHttpServer, prefs.localPort) } }
    }

    /**
     * The socket is closed before the scope is cancelled because coroutine cancellation does not
     * interrupt a thread blocked on socket I/O. After stop, start can run again.
     */
    fun stop() {
        runCatching { serverSocket?.close() }
        scope?.cancel()
        scope = null
    }

    /**
     * Any failure in serve is swallowed and the socket is still closed. A broken or malformed
     * request therefore ends only its own connection.
     */
    fun handleClient(client: Socket) {
        client.use { socket -> runCatching { serve(socket) } }
    }

    private fun serve(socket: Socket) {
        val input = socket.getInputStream().buffered()
        // Reads bytes up to '\n', drops a trailing '\r', and decodes the line as UTF-8. It returns
        // null only when the stream ended before any byte of the line.
        fun nextLine(): String? = ByteArrayOutputStream().let { line ->
            var b = input.read()
            if (b < 0) return null
            while (b >= 0 && b != '\n'.code) { line.write(b); b = input.read() }
            line.toString(Charsets.UTF_8.name()).removeSuffix("\r")
        }
        val requestLine = nextLine() ?: return
        val headers = HashMap<String, String>()
        // Headers end at a blank line or end of stream. Names are lowercased, so lookups ignore
        // case, and a repeated header keeps its last value. A line without ':' uses the whole line
        // as both name and value.
        while (true) {
            val line = nextLine() ?: break
            if (line.isEmpty()) break
            headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
        }
        // A missing or non-numeric Content-Length means an empty body. A negative value makes
        // ByteArray throw, which handleClient swallows, so the connection closes without a reply.
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        // Keeps reading until length bytes have arrived or the stream ends. A short body is
        // decoded from only the bytes received.
        val body = ByteArray(length).let { buf -> var read = 0; while (read < length) { val n = input.read(buf, read, length - read); if (n < 0) break; read += n }; String(buf, 0, read, Charsets.UTF_8) }
        // For "POST /api/messages?x=1 HTTP/1.1" the method is POST and the path is /api/messages,
        // because the query is dropped. A line with no spaces gets path "/".
        val (method, path) = requestLine.split(' ').let { it.getOrElse(0) { "" } to it.getOrElse(1) { "/" }.substringBefore('?') }
        // A body that is not a JSON object reaches route as an empty object, so its handlers see
        // their opt* defaults.
        val (code, reply) = route(method, path, headers, runCatching { JSONObject(body) }.getOrElse { JSONObject() })
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        socket.getOutputStream().apply {
            // Only status 200 gets the text "OK". Connection: close matches the single request
            // served per socket.
            write("HTTP/1.1 $code ${if (code == 200) "OK" else "Error"}\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    private fun route(method: String, path: String, headers: Map<String, String>, body: JSONObject): Pair<Int, JSONObject> {
        // The key check comes first for every route, admin login included.
        if (headers["x-local-key"] != prefs.localApiKey) return 401 to error("Invalid X-Local-Key")
        // Admin access needs a non-empty configured password that matches the header exactly. With
        // no password set, every admin route answers 401.
        val admin = prefs.localAdminPassword.isNotEmpty() && headers["x-admin-password"] == prefs.localAdminPassword
        return when ("$method $path") {
            "POST /api/workers/register" -> {
                // A sim_slots value that is missing or not an array is stored as "[]". A false
                // result from upsertWorker, meaning the limit is reached, becomes 403.
                val ok = db.upsertWorker(body.optString("worker_id"), body.optString("device_name"), body.optInt("battery"),
                    body.optJSONArray("sim_slots")?.toString() ?: "[]", prefs.localMaxWorkers)
                if (ok) 200 to ok() else 403 to error("Worker limit reached")
            }
            "GET /api/workers" -> 200 to ok().put("workers", db.listWorkersJson())
            "POST /api/messages" -> {
                val phone = body.optString("phone")
                // This return leaves route directly with 400, so nothing is queued and no webhook
                // fires.
                if (phone.isBlank()) return 400 to error("phone is required")
                // The defaults are worker "auto" and SIM slot 1.
                val id = db.enqueueMessage(phone, body.optString("content"), body.optString("worker_id", "auto"), body.optInt("sim_slot", 1))
                webhook("message.queued", JSONObject().put("id", id).put("phone", phone))
                200 to ok().put("id", id)
            }
            "GET /api/messages" -> 200 to ok().put("messages", db.listMessagesJson())
            "POST /api/workers/pull" -> 200 to ok().put("jobs", db.pullJobsForWorker(body.optString("worker_id"), body.optInt("limit", 3)))
            "POST /api/workers/ack" -> {
                // The result of ackJob is not checked. The reply is 200 and the webhook fires for
                // any id.
                db.ackJob(body.optLong("id"), body.optString("worker_id"), body.optBoolean("ok"), body.optString("error_detail"))
                webhook("message.acked", JSONObject().put("id", body.optLong("id")).put("ok", body.optBoolean("ok")))
                200 to ok()
            }
            "GET /api/stats" -> 200 to ok().put("stats", db.getStorageStatsJson(appContext))
            "POST /api/admin/login" -> if (prefs.localAdminPassword.isNotEmpty() && body.optString("password") == prefs.localAdminPassword) 200 to ok() else 401 to error("Wrong admin password")
            "POST /api/admin/rotate-key" -> if (admin) 200 to ok().put("api_key", prefs.rotateLocalApiKey()) else 401 to error("Wrong admin password")
            "GET /api/admin/backup" -> if (admin) 200 to ok().put("backup", prefs.exportClusterBackupJson()) else 401 to error("Wrong admin password")
            "POST /api/admin/backup" -> if (admin) { prefs.importClusterBackupJson(body); 200 to ok() } else 401 to error("Wrong admin password")
            else -> 404 to error("Not found")
        }
    }

    /**
     * Does nothing when no URL is set or the server is stopped (scope is null). Deliveries run on
     * the server's scope, so stop cancels pending ones.
     */
    private fun webhook(event: String, data: JSONObject) {
        val url = prefs.localWebhookUrl
        if (url.isNotBlank()) scope?.launch { fireLanWebhook(this@LocalHttpServer, event, data, url) }
    }

    private fun ok() = JSONObject().put("ok", true)
    private fun error(message: String) = JSONObject().put("ok", false).put("message", message)

    companion object {
        /** The first IPv4 address of an interface that is up and not loopback, or 127.0.0.1. */
        fun getLocalIpAddress(): String = runCatching {
            NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }.firstOrNull { it is Inet4Address }?.hostAddress
        }.getOrNull() ?: "127.0.0.1"
    }
}
