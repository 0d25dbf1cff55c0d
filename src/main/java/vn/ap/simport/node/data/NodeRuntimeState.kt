/*
 * The one live state of the node that the service writes and the screens read: service and
 * connection flags, battery, sync time and health, next poll delay, server notice, today's sent
 * count and the SMS log. The log and the day's count are kept in a private preferences file once
 * initPersistence has run, so they survive a restart.
 */
package vn.ap.simport.node.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An immutable snapshot. Every change builds a new one with copy, so the StateFlow emits it to the
 * screens. The "-" strings show until the first online sync fills them in.
 */
data class NodeUiState(
    val running: Boolean = false,
    val connected: Boolean = false,
    val batteryLevel: Int = 0,
    val isCharging: Boolean = false,
    val sentToday: Int = 0,
    val lastSyncTime: String = "-",
    val lastSyncHealthStr: String = "-",
    val nextPollSec: Int = 0,
    val warningNotice: String? = null,
    val logs: List<SmsLogEntry> = emptyList()
)

object NodeRuntimeState {
    /**
     * addLog puts the newest entry first and keeps 300 at most, so a 301st entry pushes the oldest
     * one out.
     */
    private const val MAX_LOGS = 300
    private val _state = MutableStateFlow(NodeUiState())
    val state: StateFlow<NodeUiState> = _state
    /**
     * This is null until initPersistence has run. While it is null, persist returns at once and
     * changes live only in memory.
     */
    private var store: SharedPreferences? = null

    /**
     * MutableStateFlow.update may run change more than once under contention, so change must only
     * compute a new value. After every change the whole state, including all logs, is written
     * again.
     */
    fun update(change: (NodeUiState) -> NodeUiState) {
        _state.update(change)
        persist()
    }

    /**
     * lastSyncTime moves forward only on an online sync; an offline one keeps the old time but
     * still sets connected to false. A null nextPollSec keeps the previous delay. warningNotice is
     * always replaced, so a sync without a server message clears the notice.
     */
    fun markSynced(isOnline: Boolean, healthStr: String, nextPollSec: Int? = null, serverMsg: String? = null) = update {
        it.copy(
            connected = isOnline,
            lastSyncHealthStr = healthStr,
            lastSyncTime = if (isOnline) SimpleDateFormat("HH:mm:ss dd/MM", Locale.ROOT).format(Date()) else it.lastSyncTime,
            nextPollSec = nextPollSec ?: it.nextPollSec,
            warningNotice = serverMsg
        )
    }

    fun addLog(entry: SmsLogEntry) = update { it.copy(logs = (listOf(entry) + it.logs).take(MAX_LOGS)) }

    fun clearLogs() = update { it.copy(logs = emptyList()) }

    @Synchronized
    fun initPersistence(context: Context) {
        if (store != null) return
        val prefs = context.getSharedPreferences("simport_node_runtime", Context.MODE_PRIVATE)
        val saved = JSONArray(prefs.getString("logs", "[]") ?: "[]")
        val logs = (0 until saved.length()).map { i ->
            val entry = saved.getJSONObject(i)
            SmsLogEntry(
                entry.getString("direction"), entry.getString("phone"), entry.getString("content"), entry.getString("status"),
                entry.getInt("simSlot"), if (entry.isNull("detail")) null else entry.getString("detail"), entry.getLong("timestamp")
            )
        }
        // The saved count is restored only when it was stamped with today's date; a count from an
        // earlier day starts again at 0.
        val sent = if (prefs.getString("sent_day", "") == today()) prefs.getInt("sent_today", 0) else 0
        // This uses _state.update directly, not update(), and store is still null here, so loading
        // does not write the values straight back.
        _state.update { it.copy(logs = logs, sentToday = sent) }
        store = prefs
    }

    /**
     * The day key uses the device's local time zone, so the count rolls over at local midnight.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())

    private fun persist() {
        val prefs = store ?: return
        val current = _state.value
        val logs = JSONArray()
        current.logs.forEach {
            logs.put(
                JSONObject().put("direction", it.direction).put("phone", it.phone).put("content", it.content)
                    .put("status", it.status).put("simSlot", it.simSlot).put("detail", it.detail ?: JSONObject.NULL)
                    .put("timestamp", it.timestamp)
            )
        }
        // apply() commits in memory at once and writes to disk in the background, so update never
        // blocks on file I/O.
        prefs.edit().putString("logs", logs.toString()).putInt("sent_today", current.sentToday)
            .putString("sent_day", today()).apply()
    }
}
