/*
 * Runs the app's update check and download in Robolectric against a local GatewayServer. Each test
 * first calls serve, which starts the server, with or without the temporary APK, and points
 * NodePrefs.serverUrl at its port; runApp then drives the UI with step commands and waitForText.
 * The server hashes the APK file anew on every app-update request and reads it again on download,
 * so rewriting the file between the two gives a mismatch. Started installer and browser intents
 * are read back from Robolectric, and @After stops the server and deletes the file.
 */
package vn.ap.simport.node

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.host.NodeHost.runApp
import vn.ap.simport.node.host.NodeHost.step
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own file with this
     * content.
     */
    private val apk = File.createTempFile("update", ".apk").apply { writeText("apk 1.5.1") }
    private var gateway: GatewayServer? = null

    private fun serve(withApk: Boolean) {
        // Port 0 lets the system choose a free port; without the APK the server reports
        // version_code 0 and an empty apk_url.
        gateway = GatewayServer(0, apk = apk.takeIf { withApk }, versionCode = 151, versionName = "1.5.1", changelog = "Faster polling").start()
        NodePrefs(RuntimeEnvironment.getApplication()).serverUrl = "http://127.0.0.1:${gateway!!.port}"
    }

    @After
    fun stop() {
        gateway?.stop()
        apk.delete()
    }

    /**
     * Each call takes the next started intent off Robolectric's queue, or gives null when none was
     * started.
     */
    private fun opened(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun newerVersionIsOfferedThenDownloadedVerifiedAndHandedToTheInstaller() {
        serve(withApk = true)
        runApp { activity ->
            waitForText(activity, "Version: 1.5.1")
            onNodeWithText("• Faster polling").assertExists()
            step(activity, "click:OK")
            onNodeWithText("Update available: v1.5.1").assertExists()
            step(activity, "tab:Settings")
            step(activity, "click:Check for Updates")
            waitForText(activity, "New v1.5.1")
            step(activity, "allow")
            step(activity, "click:Download & Install v1.5.1")
            waitForText(activity, "✓ SHA-256 verified! Opening installer...")
            val installer = opened()!!
            assertEquals(Intent.ACTION_VIEW, installer.action)
            assertEquals("application/vnd.android.package-archive", installer.type)
            step(activity, "click:Browser")
            // The installer intent was already taken off the queue, so this one comes from the
            // Browser click.
            assertEquals("http://127.0.0.1:${gateway!!.port}/downloads/app.apk", opened()!!.dataString)
        }
    }

    @Test
    fun aDownloadThatFailsItsChecksumIsNotInstalled() {
        serve(withApk = true)
        runApp { activity ->
            waitForText(activity, "Update available: v1.5.1")
            step(activity, "click:OK")
            step(activity, "tab:Settings")
            step(activity, "click:Check for Updates")
            waitForText(activity, "New v1.5.1")
            // The app already holds the hash of the original content, while the download will now
            // serve these bytes.
            apk.writeText("tampered")
            step(activity, "allow")
            step(activity, "click:Download & Install v1.5.1")
            waitForText(activity, "✕ SHA-256 mismatch")
            assertNull(opened())
        }
    }

    @Test
    fun withNoNewerVersionTheCheckSaysUpToDate() {
        serve(withApk = false)
        runApp { activity ->
            step(activity, "tab:Settings")
            step(activity, "click:Check for Updates")
            waitForText(activity, "Up to date (v1.5.0).")
        }
    }
}
