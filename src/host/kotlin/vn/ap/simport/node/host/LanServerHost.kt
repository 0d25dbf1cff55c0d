/*
 * Tries the LAN master's own server behind the app's licence check (which refuses here, so the app
 * never starts it): Robolectric hosts the app's context, and the real LocalHttpServer serves its
 * LocalClusterDb on the given port with the given admin password until the process is stopped.
 */
package vn.ap.simport.node.host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.service.LocalHttpServer

object LanServerHost {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("simport.lan", args.joinToString(" "))
        JUnitCore.runClasses(Session::class.java).failures.forEach { println(it.trace) }
    }

    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() {
            val args = System.getProperty("simport.lan", "").split(" ").filter { it.isNotBlank() }
            val prefs = NodePrefs(RuntimeEnvironment.getApplication())
            prefs.localPort = args.getOrNull(0)?.toInt() ?: 8765
            prefs.localAdminPassword = args.getOrNull(1) ?: "admin"
            LocalHttpServer(RuntimeEnvironment.getApplication(), prefs).start()
            println("LAN master on http://127.0.0.1:${prefs.localPort}/ · X-Local-Key: ${prefs.localApiKey} · admin password: ${prefs.localAdminPassword}")
            Thread.sleep(Long.MAX_VALUE)
        }
    }
}
