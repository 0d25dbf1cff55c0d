/*
 * Runs a long-lived foreground service that keeps pulling SMS jobs from a server, sends each one
 * on a chosen SIM through SmsSenderHelper, reports the result back and logs it. onStartCommand
 * shows the ongoing notification and starts a single polling coroutine on an IO-backed scope;
 * onDestroy cancels that coroutine and marks the shared NodeRuntimeState as stopped. Each loop
 * pass reads the token, server URL and language from NodePrefs, checks connectivity, and sends the
 * battery level and charging state with the pull. It then publishes health text and the next poll
 * delay to NodeRuntimeState.
 */
package vn.ap.simport.node.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import vn.ap.simport.node.data.DeviceIdentity
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.data.SmsLogEntry
import vn.ap.simport.node.network.LanWorkerClient
import vn.ap.simport.node.network.PullResponse
import vn.ap.simport.node.network.SimPortApiClient
import java.security.MessageDigest

/**
 * Foreground service chay 24/7
 */
class SimPortForegroundService : Service() {

    companion object {
        /**
         * Intent action that makes onStartCommand stop the service instead of starting the poll
         * loop.
         */
        const val ACTION_STOP = "vn.ap.simport.node.ACTION_STOP"

        private const val CHANNEL_ID = "simport_node_channel"
        private const val NOTIF_ID = 2026
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and Dispatchers.IO
     * keeps the loop's network and delay work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the one polling coroutine; onStartCommand checks it so that repeated start commands
     * never run two loops at once.
     */
    private var pollJob: Job? = null

    /** The LAN master's server, run while the role is master and the local licence is valid. */
    private var lanServer: LocalHttpServer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        lanServer?.stop()
        pollJob?.cancel()
        // Once this scope is cancelled it cannot launch again, so polling only resumes in a newly
        // created service instance.
        scope.cancel()
        // Publishes the stopped state so that observers of NodeRuntimeState stop showing the node
        // as online.
        NodeRuntimeState.update {
            it.copy(
                running = false,
                connected = false,
                lastSyncHealthStr = "Stopped"
            )
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            // Returning START_NOT_STICKY here keeps the system from recreating the service just
            // because of this stop request.
            stopSelf()
            return START_NOT_STICKY
        }

        // The channel must exist before startForeground, because the notification is built against
        // CHANNEL_ID.
        ensureNotificationChannel()
        val notification = buildNotification("SimPort Node đang trực...")
        startForeground(NOTIF_ID, notification)

        val prefs = NodePrefs(applicationContext)
        if (lanServer == null && prefs.localRole == "master" &&
            prefs.isLocalLicenseValid(this, DeviceIdentity.resolve(this).fullUid)
        ) {
            lanServer = LocalHttpServer(applicationContext, prefs).also { it.start() }
        }
        // Sticky restarts and repeated UI starts both arrive here, so a new loop launches only
        // when no loop is active.
        if (pollJob?.isActive != true) {
            NodeRuntimeState.update {
                it.copy(
                    running = true,
                    lastSyncHealthStr = "Starting..."
                )
            }
            pollJob = scope.launch {
                runPollingLoop()
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // call gets a null intent, which takes the normal start path.
        return START_STICKY
    }

    /**
     * Can run on every start, because creating a channel whose ID already exists reuses it instead
     * of adding a duplicate.
     */
    private fun ensureNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "SimPort Node Station",
            NotificationManager.IMPORTANCE_LOW
        )
        manager?.createNotificationChannel(channel)
    }

    private fun buildNotification(text: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("SimPort Node")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setWhen(System.currentTimeMillis())
            .build()
    }

    private fun hasInternetConnection(): Boolean {
        // If the ConnectivityManager service is missing, this returns true, so the loop still
        // tries the server; no active network or no capabilities returns false.
        val cm = getSystemService(ConnectivityManager::class.java) ?: return true
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun readBatteryStatus(): Pair<Int, Boolean> {
        // A null receiver returns the current sticky battery broadcast without registering
        // anything.
        val intent = registerReceiver(null, android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Example: level 45 with scale 50 gives 90; a missing level gives 0.
        val pct = if (level >= 0 && scale > 0) (level * 100) / scale else 0

        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery also counts as charging.
        val charging =
            (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL)

        return Pair(pct, charging)
    }

    // Hash SHA-256 (hex) cua ANDROID_ID + model, kem ten model
    private fun readDeviceIdentity(): Pair<String, String> {
        val androidId = runCatching {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: ""
        val model = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        val raw = "$androidId|$model"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        val hash = digest.joinToString("") { "%02x".format(it) }
        return Pair(hash, model)
    }

    private suspend fun runPollingLoop() {
        NodeRuntimeState.initPersistence(applicationContext)

        val prefs = NodePrefs(applicationContext)

        val identity = DeviceIdentity.resolve(applicationContext)

        // Counts consecutive successful pulls with no jobs, capped at 6, and resets to 0 when jobs
        // arrive.
        var emptyPolls = 0
        var nextSleepSec: Int

        while (scope.isActive) {
            // A worker takes its jobs from the LAN master instead of the gateway.
            if (prefs.localRole == "worker") {
                runWorkerPass(prefs, identity.fullUid, identity.modelName)
                delay(5000)
                continue
            }
            // The token is read again on every pass, so a token entered later takes effect without
            // restarting the service.
            val token = prefs.nodeToken
            if (token.isBlank()) {
                NodeRuntimeState.markSynced(
                    isOnline = false,
                    healthStr = "Chưa cấu hình Node Token"
                )
                delay(5000)
                continue
            }

            if (!hasInternetConnection()) {
                NodeRuntimeState.markSynced(
                    isOnline = false,
                    healthStr = "Không có kết nối Internet"
                )
                delay(10000)
                continue
            }

            val (battery, charging) = readBatteryStatus()
            // The client is rebuilt on every pass, so changes to the server URL or language apply
            // on the next poll.
            val client = SimPortApiClient(prefs.serverUrl, token, prefs.lang)

            // Any exception from the pull is handled the same way as a failed response.
            val response: PullResponse? = try {
                client.pullJobs(
                    maxJobs = 3,
                    batteryPct = battery,
                    isCharging = charging,
                    deviceUid = identity.fullUid,
                    modelName = identity.modelName
                )
            } catch (e: Throwable) {
                null
            }

            // Both a missing reply and ok=false land here: battery data is still published, the
            // server notice or a fallback message becomes the health text, and the next try comes
            // after 15 seconds.
            if (response == null || !response.ok) {
                NodeRuntimeState.update { it.copy(batteryLevel = battery, isCharging = charging) }
                NodeRuntimeState.markSynced(
                    isOnline = false,
                    healthStr = response?.notice ?: "Mất kết nối máy chủ",
                    serverMsg = response?.notice
                )
                delay(15000)
                continue
            }

            // Example: with jobs and a server nextPollSec of 20, the wait is 5 seconds; with no
            // jobs and nextPollSec of 10, the first empty pull waits 15, the 2nd and 3rd wait 30,
            // and the 4th onward wait 45.
            if (response.jobs.isNotEmpty()) {
                emptyPolls = 0
                nextSleepSec = minOf(response.nextPollSec, 5)
            } else {
                emptyPolls = minOf(emptyPolls + 1, 6)
                nextSleepSec = when {
                    emptyPolls >= 4 -> 45
                    emptyPolls >= 2 -> 30
                    else -> maxOf(response.nextPollSec, 15)
                }
            }

            NodeRuntimeState.update { it.copy(batteryLevel = battery, isCharging = charging) }

            val healthStr = response.notice ?: "Online — ${response.jobs.size} job(s)"
            NodeRuntimeState.markSynced(
                isOnline = true,
                healthStr = healthStr,
                nextPollSec = nextSleepSec,
                serverMsg = response.notice
            )

            // Saves the timestamp that markSynced just recorded, so the last sync time outlives
            // the process.
            prefs.lastSyncTime = NodeRuntimeState.state.value.lastSyncTime

            for ((index, job) in response.jobs.withIndex()) {
                // A simSlot outside 1..2, such as 0 or 3, falls back to the default slot from
                // NodePrefs.
                val effectiveSimSlot = if (job.simSlot in 1..2) job.simSlot else prefs.defaultSimSlot
                
                val sendResult = SmsSenderHelper.sendMultipart(
                    context = applicationContext,
                    requestId = job.jobId,
                    recipient = job.phoneNumber,
                    message = job.content,
                    simSlot = effectiveSimSlot
                )

                val reportedStatus = if (sendResult.success) "sent" else "failed"

                // If reporting fails, the job is still logged and counted below; it is not
                // retried.
                try {
                    client.reportJob(
                        jobId = job.jobId,
                        status = reportedStatus,
                        errorCode = sendResult.errorCode,
                        errorDetail = sendResult.errorDetail
                    )
                } catch (e: Throwable) { /* bỏ qua lỗi báo cáo tức thời */ }

                NodeRuntimeState.addLog(
                    SmsLogEntry(
                        direction = "outbound",
                        phone = job.phoneNumber,
                        content = job.content,
                        status = reportedStatus,
                        simSlot = effectiveSimSlot,
                        detail = sendResult.errorDetail
                    )
                )

                if (sendResult.success) {
                    // sentToday counts only successful sends.
                    NodeRuntimeState.update { it.copy(sentToday = it.sentToday + 1) }
                }

                // minIntervalSec only spaces out jobs from each other; after the last job the loop
                // goes straight to the nextSleepSec wait.
                if (index < response.jobs.size - 1) {
                    delay(response.minIntervalSec * 1000L)
                }
            }

            // Waits the interval chosen above, which matches the nextPollSec already published to
            // NodeRuntimeState.
            delay(nextSleepSec * 1000L)
        }
    }

    /** One pass of a LAN worker: register with the master, then send and acknowledge the messages it leases. */
    private suspend fun runWorkerPass(prefs: NodePrefs, workerId: String, model: String) {
        val (battery, charging) = readBatteryStatus()
        NodeRuntimeState.update { it.copy(batteryLevel = battery, isCharging = charging) }
        val master = LanWorkerClient(prefs.localMasterUrl, prefs.localMasterToken, workerId)
        val jobs = try {
            master.register(model, battery, prefs.simSlotsJsonArray())
            master.pull(3)
        } catch (e: Exception) {
            NodeRuntimeState.markSynced(isOnline = false, healthStr = "LAN master: ${e.message}")
            return
        }
        NodeRuntimeState.markSynced(isOnline = true, healthStr = "LAN master — ${jobs.size} job(s)", nextPollSec = 5)
        prefs.lastSyncTime = NodeRuntimeState.state.value.lastSyncTime
        for (job in jobs) {
            val slot = job.optInt("sim_slot", prefs.defaultSimSlot)
            val result = SmsSenderHelper.sendMultipart(applicationContext, job.getLong("id"), job.getString("phone_number"), job.getString("content"), slot)
            runCatching { master.ack(job.getLong("id"), result.success, result.errorDetail) }
            NodeRuntimeState.addLog(
                SmsLogEntry("outbound", job.getString("phone_number"), job.getString("content"), if (result.success) "sent" else "failed", slot, result.errorDetail)
            )
            if (result.success) NodeRuntimeState.update { it.copy(sentToday = it.sentToday + 1) }
        }
    }
}
