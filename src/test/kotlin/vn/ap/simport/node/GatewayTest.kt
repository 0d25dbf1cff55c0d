/*
 * Robolectric tests that drive the app through NodeHost.step against an in-process GatewayServer.
 * Before each test a new server starts on a free port with token "spn_test" and the logs are
 * cleared; after each test the server stops. The tests cover pulling, sending and reporting a job,
 * cancelling a send, heartbeat sync from Setup, Ping, QR pairing, SIM config sync, boot auto-start
 * and the inbound keyword filter. Tests that need a paired node call pair() before the app starts.
 */
package vn.ap.simport.node

import androidx.compose.ui.test.onNodeWithText
import gateway.GatewayServer
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.host.NodeHost.runApp
import vn.ap.simport.node.host.NodeHost.screenTexts
import vn.ap.simport.node.host.NodeHost.step
import vn.ap.simport.node.service.SmsSendResult
import vn.ap.simport.node.service.SmsSenderHelper

@RunWith(RobolectricTestRunner::class)
class GatewayTest {
    private lateinit var gateway: GatewayServer
    /**
     * Port 0 lets the gateway choose a port, and this getter reads the chosen one each time it is
     * used.
     */
    private val url get() = "http://127.0.0.1:${gateway.port}"
    /**
     * Builds a new NodePrefs on every access, so each read sees the application's current saved
     * values.
     */
    private val prefs get() = NodePrefs(RuntimeEnvironment.getApplication())

    @Before
    fun startGateway() {
        gateway = GatewayServer(0, token = "spn_test").start()
        NodeRuntimeState.clearLogs()
    }

    @After
    fun stopGateway() = gateway.stop()

    /**
     * Points the node at this test's gateway with the token the gateway accepts.
     */
    private fun pair() {
        prefs.serverUrl = url
        prefs.nodeToken = "spn_test"
    }

    @Test
    fun serviceSendsAPulledJobOnItsSimReportsItLogsItAndCountsIt() {
        pair()
        // The job asks for SIM 2, and the log line checked later must show that slot.
        val job = gateway.queueJob("0901234567", "Your code is 1234", simSlot = 2)
        runApp { activity ->
            val sentBefore = NodeRuntimeState.state.value.sentToday
            step(activity, "switch:Background Service")
            assertTrue(screenTexts().any { it.startsWith("(notification: SimPort Node") })
            // The report must arrive at the gateway before its job_id and status are read.
            waitFor(activity) { gateway.state().getJSONArray("reports").length() == 1 }
            val report = gateway.state().getJSONArray("reports").getJSONObject(0)
            assertEquals(job, report.getLong("job_id"))
            assertEquals("sent", report.getString("status"))
            waitFor(activity) { NodeRuntimeState.state.value.logs.isNotEmpty() }
            assertEquals(sentBefore + 1, NodeRuntimeState.state.value.sentToday)
            step(activity, "tab:Logs")
            onNodeWithText("[OUTBOUND · SIM 2] 0901234567 — sent").assertExists()
            step(activity, "tab:Station")
            // The second toggle turns the service back off, which must clear the running flag.
            step(activity, "switch:Background Service")
            assertFalse(NodeRuntimeState.state.value.running)
        }
    }

    @Test
    fun aSendCancelledWhileTheRadioHasNotAnsweredReportsNoFailure() = runApp { runBlocking {
        var result: SmsSendResult? = null
        // yield lets sendMultipart start and suspend before cancelAndJoin runs. The assignment
        // never happens, so result stays null.
        val send = launch { result = SmsSenderHelper.sendMultipart(RuntimeEnvironment.getApplication(), 7, "0901234567", "Hi", 1) }
        yield()
        send.cancelAndJoin()
        assertNull(result)
    } }

    @Test
    fun syncNowSavesAccountAndLicenceDataAndMarksTheNodeSynced() {
        pair()
        runApp { activity ->
            step(activity, "click:Setup")
            // The expected label uses gateway account #1 and the node code "N-" plus the first six
            // characters of the device uid in upper case.
            waitForText(activity, "Gateway account (#1) · Node N-" + deviceCode())
            assertTrue(screenTexts().contains("LAN licence: ✕ not granted"))
            assertFalse(screenTexts().contains("Last sync: -"))
            // Opening Setup must have produced exactly one heartbeat.
            assertEquals(1, gateway.state().getJSONArray("heartbeats").length())
        }
    }

    /**
     * A uid beginning "a1b2c3" gives "A1B2C3".
     */
    private fun deviceCode() =
        vn.ap.simport.node.data.DeviceIdentity.resolve(RuntimeEnvironment.getApplication()).fullUid.take(6).uppercase()

    @Test
    fun pingReportsSuccessAndTheErrorOnceTheGatewayIsDown() = runApp { activity ->
        step(activity, "tab:Settings")
        step(activity, "type:Server URL=$url")
        step(activity, "type:Node Token=spn_test")
        step(activity, "click:Ping")
        waitForText(activity, "✓ Ping OK: Heartbeat #1 recorded")
        // Stopping the gateway makes the second Ping fail with a connection error, and the screen
        // must show it.
        gateway.stop()
        step(activity, "click:Ping")
        waitFor(activity) { screenTexts().any { it.startsWith("✕ Ping Failed") } }
    }

    @Test
    fun qrPairingSavesJsonOrABareTokenThenHeartbeatsAndRejectsOtherText() = runApp { activity ->
        step(activity, "tab:Settings")
        step(activity, "click:Scan QR")
        // The JSON form carries the URL under "u" and the token under "t". Both are saved, and a
        // heartbeat follows.
        step(activity, "qr:{\"u\":\"$url\",\"t\":\"spn_test\"}")
        assertEquals(url, prefs.serverUrl)
        assertEquals("spn_test", prefs.nodeToken)
        waitFor(activity) { gateway.state().getJSONArray("heartbeats").length() == 1 }
        step(activity, "click:Scan QR")
        // A bare token replaces only the token. The text "hello" is rejected and leaves the saved
        // token unchanged.
        step(activity, "qr:spn_other")
        assertEquals("spn_other", prefs.nodeToken)
        onNodeWithText("✓ QR Token saved!").assertExists()
        step(activity, "click:Scan QR")
        step(activity, "qr:hello")
        onNodeWithText("Invalid SimPort QR code.").assertExists()
        assertEquals("spn_other", prefs.nodeToken)
    }

    @Test
    fun savedSimConfigIsSyncedToTheGateway() {
        pair()
        runApp { activity ->
            step(activity, "tab:SIM")
            step(activity, "type:SIM 1 phone number=0901234567")
            step(activity, "click:MobiFone")
            step(activity, "click:Confirm & Sync SIMs to Server")
            waitForText(activity, "✓ Saved & synced SIM config!")
            // The gateway stores the carrier in lower case, for example "mobifone", as its first
            // SIM slot.
            val slot = gateway.state().getJSONArray("sim_slots").getJSONObject(0)
            assertEquals("0901234567", slot.getString("phone"))
            assertEquals("mobifone", slot.getString("carrier"))
        }
    }

    @Test
    fun bootStartsTheServiceOnlyWhenAutoStartIsOn() = runApp { activity ->
        prefs.autoStartOnBoot = false
        step(activity, "boot")
        assertFalse(NodeRuntimeState.state.value.running)
        prefs.autoStartOnBoot = true
        step(activity, "boot")
        assertTrue(NodeRuntimeState.state.value.running)
    }

    @Test
    fun inboundSmsMatchingTheKeywordsIsLoggedAsInbound() = runApp { activity ->
        prefs.filterKeywords = "otp, bank"
        step(activity, "sms:+84901234567=Your OTP is 1234")
        step(activity, "sms:+84907654321=See you tonight")
        step(activity, "tab:Logs")
        // "In" shows inbound entries only. The count is 1 because the second SMS was never logged.
        step(activity, "click:In")
        onNodeWithText("Logs (1)").assertExists()
        onNodeWithText("[INBOUND · SIM 1] +84901234567 — received").assertExists()
        onNodeWithText("Your OTP is 1234").assertExists()
    }
}
