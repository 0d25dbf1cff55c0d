/*
 * Tests for the LAN cluster. They call LocalHttpServer over real sockets, check LocalClusterDb
 * rules directly, and check the local licence. startMaster picks a free port, sets the admin
 * password "secret", starts the server and returns its URL. call() sends one request with the
 * X-Local-Key header and an optional admin header, and parses the JSON reply. The UI test makes
 * the node a worker of its own master and checks that a queued message ends up sent.
 */
package vn.ap.simport.node

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.ap.simport.node.data.LocalClusterDb
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.host.NodeHost.runApp
import vn.ap.simport.node.host.NodeHost.step
import vn.ap.simport.node.service.LocalHttpServer
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class LanClusterTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = NodePrefs(context)
    private var server: LocalHttpServer? = null
    private val http = OkHttpClient()

    private fun startMaster(): String {
        // The port comes from a socket bound to port 0 and then closed.
        prefs.localPort = ServerSocket(0).use { it.localPort }
        prefs.localAdminPassword = "secret"
        server = LocalHttpServer(context, prefs).also { it.start() }
        // Gives the accept coroutine time to bind the port before the first request is sent.
        Thread.sleep(300)
        return "http://127.0.0.1:${prefs.localPort}"
    }

    @After
    fun stopMaster() {
        server?.stop()
    }

    /**
     * Sends a GET when body is null and a POST otherwise. The key default is evaluated at call
     * time, so after a key rotation it already sends the new key.
     */
    private fun call(path: String, body: JSONObject? = null, key: String = prefs.localApiKey, admin: String? = null): JSONObject {
        val request = Request.Builder().url("http://127.0.0.1:${prefs.localPort}$path").header("X-Local-Key", key)
            .apply { admin?.let { header("X-Admin-Password", it) } }
            .apply { body?.let { post(it.toString().toRequestBody("application/json".toMediaType())) } }.build()
        // The reply is parsed whatever its status code, because OkHttp does not throw on 401 or
        // 404. This is how error messages can be asserted.
        return http.newCall(request).execute().use { JSONObject(it.body.string()) }
    }

    @Test
    fun masterStaysLockedByTheLicenceWhileAWorkerSendsWhatItsMasterQueues() {
        val url = startMaster()
        // Queued straight into the database for any worker ("auto") on SIM 2, before the app
        // starts.
        val id = LocalClusterDb(context).enqueueMessage("0901234567", "From the master", "auto", 2)
        runApp { activity ->
            step(activity, "tab:Settings")
            // The Master button is disabled without a LAN licence, so the test switches to Worker
            // mode and confirms the mode change.
            onNodeWithText("🔒 Local Master requires a Local LAN enabled plan. Tap Ping after upgrading.").assertExists()
            onNodeWithText("👑 Master").assertIsNotEnabled()
            step(activity, "click:📡 Worker")
            onNodeWithText("Switch node mode?").assertExists()
            step(activity, "click:Confirm")
            step(activity, "type:LAN Master URL=$url")
            step(activity, "type:API Key Token=${prefs.localApiKey}")
            step(activity, "click:💾 Save & Connect")
            // The worker has pulled, sent and acked the message once the master's database reports
            // it as sent.
            waitFor(activity) { LocalClusterDb(context).listMessagesJson().getJSONObject(0).getString("status") == "sent" }
            assertEquals(id, LocalClusterDb(context).listMessagesJson().getJSONObject(0).getLong("id"))
        }
    }

    @Test
    fun lanServerServesWorkersQueuePullAckAdminKeyRotationAndBackup() {
        startMaster()
        // A wrong key is refused before routing, with the message from the key check.
        assertEquals("Invalid X-Local-Key", call("/api/workers", key = "spl_wrong").getString("message"))
        assertTrue(call("/api/workers/register", JSONObject().put("worker_id", "w1").put("device_name", "Phone A").put("battery", 90)).getBoolean("ok"))
        // The message has no worker_id, so it is queued for "auto", and w1's pull with the default
        // limit of 3 returns it first.
        val id = call("/api/messages", JSONObject().put("phone", "0901").put("content", "Xin chào")).getLong("id")
        val job = call("/api/workers/pull", JSONObject().put("worker_id", "w1")).getJSONArray("jobs").getJSONObject(0)
        assertEquals(id, job.getLong("id"))
        assertTrue(call("/api/workers/ack", JSONObject().put("id", id).put("worker_id", "w1").put("ok", true)).getBoolean("ok"))
        val listed = call("/api/messages").getJSONArray("messages").getJSONObject(0)
        assertEquals("sent", listed.getString("status"))
        assertEquals("Xin chào", listed.getString("content"))
        assertEquals("w1", call("/api/workers").getJSONArray("workers").getJSONObject(0).getString("worker_id"))

        // Login checks the password in the body. rotate-key checks the X-Admin-Password header and
        // refuses "wrong".
        assertFalse(call("/api/admin/login", JSONObject().put("password", "wrong")).getBoolean("ok"))
        assertTrue(call("/api/admin/login", JSONObject().put("password", "secret")).getBoolean("ok"))
        assertFalse(call("/api/admin/rotate-key", JSONObject(), admin = "wrong").getBoolean("ok"))
        // The backup is taken before rotation, so it holds the old key, as the last assertion
        // shows.
        val backup = call("/api/admin/backup", admin = "secret").getJSONObject("backup")
        val oldKey = prefs.localApiKey
        val newKey = call("/api/admin/rotate-key", JSONObject(), admin = "secret").getString("api_key")
        assertNotEquals(oldKey, newKey)
        // Right after rotation the old key is refused.
        assertFalse(call("/api/workers", key = oldKey).getBoolean("ok"))
        // Importing needs the new key and the admin password. Afterwards the backup has restored
        // the old key.
        assertTrue(call("/api/admin/backup", backup, key = newKey, admin = "secret").getBoolean("ok"))
        assertEquals(oldKey, prefs.localApiKey)
    }

    @Test
    fun aClientDroppingItsConnectionMidRequestLeavesTheServerAnswering() {
        startMaster()
        Socket("127.0.0.1", prefs.localPort).use {
            // A linger time of 0 makes close reset the connection. The server sees a body that
            // claimed 50 bytes end after 8 bytes.
            it.setSoLinger(true, 0)
            it.getOutputStream().write("POST /api/messages HTTP/1.1\r\nContent-Length: 50\r\n\r\n{\"phone\"".toByteArray())
        }
        Thread.sleep(300)
        // A normal request after the broken one must still be answered.
        assertTrue(call("/api/workers").getBoolean("ok"))
    }

    @Test
    fun workerLimitRefusesOnlyNewWorkers() {
        val db = LocalClusterDb(context)
        // With a limit of 1, new worker w2 is refused, existing w1 can still update, and a limit
        // of 0 lets w2 in.
        assertTrue(db.upsertWorker("w1", "A", 90, "[]", 1))
        assertFalse(db.upsertWorker("w2", "B", 90, "[]", 1))
        assertTrue(db.upsertWorker("w1", "A", 80, "[]", 1))
        assertTrue(db.upsertWorker("w2", "B", 90, "[]", 0))
    }

    @Test
    fun threeFailedAcksPauseTheWorkerAndHandItsQueueToAnyWorker() {
        val db = LocalClusterDb(context)
        db.upsertWorker("w1", "A", 90, "[]", 0)
        // Each round queues a message for w1, pulls it and acks it as failed, three failures in
        // all.
        repeat(3) {
            val id = db.enqueueMessage("0901", "m$it", "w1", 1)
            db.pullJobsForWorker("w1", 1)
            db.ackJob(id, "w1", false, "carrier")
        }
        val waiting = db.enqueueMessage("0902", "waiting", "w1", 1)
        // A fourth failed ack, on a message that was never pulled, comes after "waiting" was
        // queued.
        db.ackJob(db.enqueueMessage("0903", "fourth", "w1", 1), "w1", false, "carrier")
        assertEquals("paused", db.listWorkersJson().getJSONObject(0).getString("status"))
        // Finds the "waiting" message by id, which must now be assigned to "auto" instead of w1.
        val queued = (0 until db.listMessagesJson().length()).map { db.listMessagesJson().getJSONObject(it) }.first { it.getLong("id") == waiting }
        assertEquals("auto", queued.getString("worker_id"))
    }

    @Test
    fun aWorkerGetsNoMoreJobsAfterThirtySentInThirtyMinutes() {
        val db = LocalClusterDb(context)
        // w1 is never registered, yet it can pull and ack 30 successful sends.
        repeat(30) {
            val id = db.enqueueMessage("0901", "m$it", "w1", 1)
            db.pullJobsForWorker("w1", 1)
            db.ackJob(id, "w1", true, "")
        }
        db.enqueueMessage("0901", "one more", "auto", 1)
        // After those 30 sends, w1 gets no jobs while w2 can still pull the "auto" message.
        assertEquals(0, db.pullJobsForWorker("w1", 3).length())
        assertEquals(1, db.pullJobsForWorker("w2", 3).length())
    }

    @Test
    fun theLocalLicenceIsRefusedWhateverTheServerGrants() {
        // A granted licence that runs for another hour must still be refused: first without a
        // token for device "device", then with a signed token through the other
        // isLocalLicenseValid form.
        prefs.saveLocalLicense(true, System.currentTimeMillis() / 1000 + 3600)
        assertFalse(prefs.isLocalLicenseValid(context, "device"))
        prefs.saveLocalLicense(true, System.currentTimeMillis() / 1000 + 3600, signedToken = "signed.token")
        assertFalse(prefs.isLocalLicenseValid())
    }
}
