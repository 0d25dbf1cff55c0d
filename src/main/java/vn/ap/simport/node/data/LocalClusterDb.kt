/*
 * Stores a LAN message-sending cluster in a local SQLite database: one table of worker devices and
 * one of messages. Messages flow from enqueueMessage to pullJobsForWorker, which leases them to a
 * worker, and then to ackJob, which records the outcome and updates that worker's fail streak. The
 * listing, cancel, reroute and cleanup methods read or edit the same rows. Every public method is
 * @Synchronized on this instance, so the read-then-write sequences inside each one do not
 * interleave with other calls on the same object.
 */
package vn.ap.simport.node.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class LocalClusterDb(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Write-ahead logging is turned on here, before the database is opened, so readers can query
     * while a write is in progress.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.enableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS lan_workers (
                worker_id TEXT PRIMARY KEY,
                device_name TEXT NOT NULL,
                battery INTEGER NOT NULL DEFAULT 100,
                sim_slots_json TEXT NOT NULL DEFAULT '[]',
                status TEXT NOT NULL DEFAULT 'online',
                fail_streak INTEGER NOT NULL DEFAULT 0,
                sent_today INTEGER NOT NULL DEFAULT 0,
                last_ping_ms INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent())
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS lan_messages (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                direction TEXT NOT NULL DEFAULT 'outbound',
                phone TEXT NOT NULL,
                content TEXT NOT NULL,
                target_worker_id TEXT NOT NULL DEFAULT 'auto',
                sim_slot INTEGER NOT NULL DEFAULT 1,
                status TEXT NOT NULL DEFAULT 'queued',
                error_detail TEXT NOT NULL DEFAULT '',
                msg_uuid TEXT NOT NULL DEFAULT '',
                lease_until_ms INTEGER NOT NULL DEFAULT 0,
                scheduled_at_ms INTEGER NOT NULL DEFAULT 0,
                created_at_ms INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent())
        // The index columns match the filters used by the rate-limit count and the job selection
        // in pullJobsForWorker.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_lan_msg_rate ON lan_messages (target_worker_id, sim_slot, status, created_at_ms)")
    }

    /**
     * Only the upgrade from version 1 to 2 is handled. Each statement has its own try, so a column
     * that already exists does not stop the remaining columns or the index from being added.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            try { db.execSQL("ALTER TABLE lan_messages ADD COLUMN msg_uuid TEXT NOT NULL DEFAULT ''") } catch (_: Throwable) {}
            try { db.execSQL("ALTER TABLE lan_messages ADD COLUMN lease_until_ms INTEGER NOT NULL DEFAULT 0") } catch (_: Throwable) {}
            try { db.execSQL("ALTER TABLE lan_messages ADD COLUMN scheduled_at_ms INTEGER NOT NULL DEFAULT 0") } catch (_: Throwable) {}
            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_lan_msg_rate ON lan_messages (target_worker_id, sim_slot, status, created_at_ms)")
            } catch (_: Throwable) {}
        }
    }

    /**
     * Returns false only when a new worker would exceed maxWorkers. The row named MASTER is left
     * out of the count, and a maxWorkers of 0 or less turns the cap off. For example, with
     * maxWorkers 5 and five non-MASTER rows, a new ID is refused, while any of the existing five
     * can still update its row.
     */
    @Synchronized
    fun upsertWorker(workerId: String, deviceName: String, battery: Int, simSlotsJson: String, maxWorkers: Int): Boolean {
        val db = writableDatabase
        val cursor = db.rawQuery("SELECT 1 FROM lan_workers WHERE worker_id = ?", arrayOf(workerId))
        val exists = cursor.use { it.moveToFirst() }
        if (!exists && maxWorkers > 0) {
            val cntCursor = db.rawQuery("SELECT COUNT(*) FROM lan_workers WHERE worker_id != 'MASTER'", null)
            val count = cntCursor.use { if (it.moveToFirst()) it.getInt(0) else 0 }
            if (count >= maxWorkers) return false
        }

        val values = ContentValues().apply {
            put("worker_id", workerId)
            put("device_name", deviceName)
            put("battery", battery)
            put("sim_slots_json", simSlotsJson)
            put("last_ping_ms", System.currentTimeMillis())
            // Status is written only on insert. A worker that ackJob has paused therefore stays
            // paused when it pings again; only its battery, slots and ping time are refreshed.
            if (!exists) put("status", "online")
        }
        if (exists) db.update("lan_workers", values, "worker_id = ?", arrayOf(workerId)) else db.insert("lan_workers", null, values)
        return true
    }

    @Synchronized
    fun enqueueMessage(phone: String, content: String, targetWorkerId: String, simSlot: Int, direction: String = "outbound", status: String = "queued", scheduledAtMs: Long = 0L): Long {
        val now = System.currentTimeMillis()
        val values = ContentValues().apply {
            put("direction", direction)
            put("phone", phone)
            put("content", content)
            put("target_worker_id", if (targetWorkerId.isNullOrEmpty()) "auto" else targetWorkerId)
            put("sim_slot", if (simSlot == 2) 2 else 1)
            put("status", status)
            put("error_detail", "")
            put("msg_uuid", UUID.randomUUID().toString())
            put("lease_until_ms", 0L)
            put("scheduled_at_ms", scheduledAtMs)
            put("created_at_ms", now)
        }
        val id = writableDatabase.insert("lan_messages", null, values)

        // Failures in the masking and pruning steps are swallowed, so the ID from the insert is
        // still returned.
        try {
            // The cutoff is exactly 86,400,000 ms before now. A sent or received message created
            // 25 hours ago that mentions otp, code or mã has its content replaced once, and the
            // inequality check stops it from being rewritten on later calls.
            val maskThreshold = now - (24 * 60 * 60 * 1000)
            val maskQuery = """
                UPDATE lan_messages 
                SET content = '[OTP masked after 24h]' 
                WHERE status IN ('sent', 'received') 
                  AND created_at_ms < ? 
                  AND (LOWER(content) LIKE '%otp%' OR LOWER(content) LIKE '%code%' OR LOWER(content) LIKE '%mã%')
                  AND content != '[OTP masked after 24h]'
            """.trimIndent()
            writableDatabase.execSQL(maskQuery, arrayOf(maskThreshold.toString()))

            // Keep the newest 2,000 rows; queued and assigned messages are never pruned.
            val pruneQuery = """
                DELETE FROM lan_messages
                WHERE status NOT IN ('queued','assigned')
                  AND id NOT IN (
                      SELECT id FROM lan_messages ORDER BY id DESC LIMIT 2000
                  )
            """.trimIndent()
            writableDatabase.execSQL(pruneQuery)
        } catch (_: Throwable) {}

        return id
    }

    @Synchronized
    fun pullJobsForWorker(workerId: String, limit: Int = 3): JSONArray {
        val db = writableDatabase
        val result = JSONArray()
        val now = System.currentTimeMillis()

        // Expired leases are released before selecting, so a job abandoned by another worker can
        // be picked up in this same pull. For example, a lease set to 1,045,000 is returned to the
        // queue as auto by any pull at now 1,045,001. Rows with a lease of 0 are not affected.
        db.execSQL(
            "UPDATE lan_messages SET status = 'queued', lease_until_ms = 0, target_worker_id = 'auto' " +
            "WHERE status = 'assigned' AND lease_until_ms > 0 AND lease_until_ms < ?",
            arrayOf(now.toString())
        )

        // The rate limit counts this worker's sent messages by creation time, not by send time.
        // Thirty or more created in the last 1,800,000 ms blocks the pull entirely.
        val thirtyMinsAgo = now - (30 * 60 * 1000)
        val countCursor = db.rawQuery(
            "SELECT COUNT(*) FROM lan_messages WHERE target_worker_id = ? AND status = 'sent' AND created_at_ms >= ?",
            arrayOf(workerId, thirtyMinsAgo.toString())
        )
        val sentInLast30Mins = countCursor.use { if (it.moveToFirst()) it.getInt(0) else 0 }
        if (sentInLast30Mins >= 30) {
            return result
        }

        // The oldest eligible jobs come first: outbound, queued, and either unscheduled or already
        // due, and either addressed to this worker or to auto. The limit is clamped so that 0
        // becomes 1 and 50 becomes 10.
        val cursor = db.rawQuery(
            "SELECT * FROM lan_messages WHERE direction = 'outbound' AND status = 'queued' " +
            "AND (scheduled_at_ms = 0 OR scheduled_at_ms <= ?) " +
            "AND (target_worker_id = ? OR target_worker_id = 'auto') " +
            "ORDER BY id ASC LIMIT ?",
            arrayOf(now.toString(), workerId, limit.coerceIn(1, 10).toString())
        )
        cursor.use {
            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndexOrThrow("id"))
                // Assigning binds an auto job to this worker. If the lease then expires, the first
                // query in this method resets the target to auto.
                val values = ContentValues().apply {
                    put("status", "assigned")
                    put("target_worker_id", workerId)
                    put("lease_until_ms", now + 45_000)
                }
                db.update("lan_messages", values, "id = ?", arrayOf(id.toString()))
                result.put(JSONObject().apply {
                    put("id", id)
                    put("msg_uuid", it.getString(it.getColumnIndexOrThrow("msg_uuid")))
                    put("phone_number", it.getString(it.getColumnIndexOrThrow("phone")))
                    put("content", it.getString(it.getColumnIndexOrThrow("content")))
                    put("sim_slot", it.getInt(it.getColumnIndexOrThrow("sim_slot")))
                })
            }
        }
        return result
    }

    @Synchronized
    fun ackJob(id: Long, workerId: String, ok: Boolean, errorDetail: String) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("status", if (ok) "sent" else "failed")
            put("error_detail", errorDetail.take(220))
        }
        db.update("lan_messages", values, "id = ? AND target_worker_id = ? AND status = 'assigned'", arrayOf(id.toString(), workerId))
        if (ok) {
            db.execSQL("UPDATE lan_workers SET fail_streak = 0, sent_today = sent_today + 1 WHERE worker_id = ?", arrayOf(workerId))
        } else {
            db.execSQL("UPDATE lan_workers SET fail_streak = fail_streak + 1 WHERE worker_id = ?", arrayOf(workerId))
            val cursor = db.rawQuery("SELECT fail_streak FROM lan_workers WHERE worker_id = ?", arrayOf(workerId))
            val streak = cursor.use { if (it.moveToFirst()) it.getInt(0) else 0 }
            // The third consecutive failure pauses the worker. Its still-queued messages are
            // released to auto with a failover note, so other workers can pull them. Jobs already
            // assigned to it are freed only when their lease expires.
            if (streak >= 3) {
                db.execSQL("UPDATE lan_workers SET status = 'paused' WHERE worker_id = ?", arrayOf(workerId))
                db.execSQL(
                    "UPDATE lan_messages SET target_worker_id = 'auto', error_detail = 'Auto-failover from ' || ? " +
                    "WHERE status = 'queued' AND target_worker_id = ?",
                    arrayOf(workerId, workerId)
                )
            }
        }
    }

    @Synchronized
    fun listWorkersJson(): JSONArray {
        val array = JSONArray()
        val now = System.currentTimeMillis()
        readableDatabase.rawQuery("SELECT * FROM lan_workers ORDER BY last_ping_ms DESC", null).use { c ->
            while (c.moveToNext()) {
                val lastPingMs = c.getLong(c.getColumnIndexOrThrow("last_ping_ms"))
                val status = c.getString(c.getColumnIndexOrThrow("status")) ?: "offline"
                val online = status != "paused" && (now - lastPingMs) <= 60_000
                array.put(JSONObject().apply {
                    put("worker_id", c.getString(c.getColumnIndexOrThrow("worker_id")))
                    put("device_name", c.getString(c.getColumnIndexOrThrow("device_name")))
                    put("battery", c.getInt(c.getColumnIndexOrThrow("battery")))
                    put("sim_slots", runCatching { JSONArray(c.getString(c.getColumnIndexOrThrow("sim_slots_json"))) }.getOrDefault(JSONArray()))
                    put("status", if (status == "paused") "paused" else if (online) "online" else "offline")
                    put("fail_streak", c.getInt(c.getColumnIndexOrThrow("fail_streak")))
                    put("sent_today", c.getInt(c.getColumnIndexOrThrow("sent_today")))
                    put("last_ping_ms", lastPingMs)
                })
            }
        }
        return array
    }

    @Synchronized
    fun listMessagesJson(limit: Int = 60): JSONArray {
        val array = JSONArray()
        readableDatabase.rawQuery("SELECT * FROM lan_messages ORDER BY id DESC LIMIT ?", arrayOf(limit.coerceIn(1, 200).toString())).use { c ->
            while (c.moveToNext()) {
                array.put(JSONObject().apply {
                    put("id", c.getLong(c.getColumnIndexOrThrow("id")))
                    put("direction", c.getString(c.getColumnIndexOrThrow("direction")))
                    put("phone", c.getString(c.getColumnIndexOrThrow("phone")))
                    put("content", c.getString(c.getColumnIndexOrThrow("content")))
                    put("worker_id", c.getString(c.getColumnIndexOrThrow("target_worker_id")))
                    put("sim_slot", c.getInt(c.getColumnIndexOrThrow("sim_slot")))
                    put("status", c.getString(c.getColumnIndexOrThrow("status")))
                    put("error_detail", c.getString(c.getColumnIndexOrThrow("error_detail")))
                    put("created_at_ms", c.getLong(c.getColumnIndexOrThrow("created_at_ms")))
                })
            }
        }
        return array
    }

    @Synchronized
    fun getStorageStatsJson(context: Context): JSONObject {
        val dbCount = readableDatabase.rawQuery("SELECT COUNT(*) FROM lan_messages", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val queuedCount = readableDatabase.rawQuery("SELECT COUNT(*) FROM lan_messages WHERE status IN ('queued','assigned')", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        // The size is rounded down to whole kilobytes and reported
        // as at least 1, so an 800-byte file shows as 1.
        val fileSizeKb = context.getDatabasePath(DB_NAME).length() / 1024
        return JSONObject().apply {
            put("total_messages", dbCount)
            put("queued_messages", queuedCount)
            put("size_kb", if (fileSizeKb < 1) 1L else fileSizeKb)
        }
    }

    @Synchronized
    fun cancelMessage(id: Long) {
        val values = ContentValues().apply {
            put("status", "cancelled")
            put("error_detail", "Cancelled on Local Master")
        }
        writableDatabase.update("lan_messages", values, "id = ? AND status IN ('queued','assigned')", arrayOf(id.toString()))
    }

    @Synchronized
    fun rerouteMessage(id: Long, newWorkerId: String, simSlot: Int) {
        val values = ContentValues().apply {
            put("target_worker_id", if (newWorkerId.isNullOrEmpty()) "auto" else newWorkerId)
            put("sim_slot", if (simSlot == 2) 2 else 1)
            put("status", "queued")
            put("error_detail", "Manual reroute -> ${newWorkerId.ifEmpty { "auto" }}/SIM$simSlot")
        }
        writableDatabase.update("lan_messages", values, "id = ?", arrayOf(id.toString()))
    }

    @Synchronized
    fun cancelAllQueued(): Int {
        val values = ContentValues().apply {
            put("status", "cancelled")
            put("lease_until_ms", 0L)
            put("error_detail", "Bulk cancelled on Local Master")
        }
        return writableDatabase.update("lan_messages", values, "direction = 'outbound' AND status IN ('queued','assigned')", null)
    }

    @Synchronized
    fun clearCompletedHistory() {
        writableDatabase.delete("lan_messages", "direction = 'outbound' AND status NOT IN ('queued','assigned')", null)
    }

    @Synchronized
    fun kickWorker(workerId: String) {
        writableDatabase.delete("lan_workers", "worker_id = ?", arrayOf(workerId))
    }

    @Synchronized
    fun resetAllCache() {
        writableDatabase.delete("lan_messages", null, null)
        writableDatabase.delete("lan_workers", "worker_id != 'MASTER'", null)
    }

    companion object {
        const val DB_NAME = "simport_local_cluster.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the old version, so each
         * new version needs its own branch there.
         */
        val DB_VERSION = 2
    }
}
