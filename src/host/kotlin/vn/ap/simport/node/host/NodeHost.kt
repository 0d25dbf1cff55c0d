/*
 * Starts the app as a phone would: Robolectric hosts the real MainActivity, its Compose content is
 * shown in a headless scene, and the steps given on the command line (separated by ';') act as the user's fingers and
 * the phone's parts. After each step the screen goes to target/host/step-N.png and its texts are
 * printed. Steps:
 *   tab:<label>  click:<text>  switch:<label beside it>  type:<field label>=<text>  qr:<scanned text>
 *   sms:<sender>=<body>  boot  allow  restart  wait:<seconds>
 * As the phone, the host also starts and stops the services the app asks for and reports each
 * SMS handed to the radio as sent.
 */
package vn.ap.simport.node.host

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.Shadows.shadowOf
import vn.ap.simport.node.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.system.exitProcess

object NodeHost {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("simport.host.steps", args.filterNotNull().joinToString(";"))
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    private val shown = mutableStateOf<MainActivity?>(null)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shown.value = it }

    /** Runs the app under Robolectric with Compose content in a headless scene of a phone's size. */
    @OptIn(ExperimentalTestApi::class)
    fun runApp(block: ComposeUiTest.(Activity) -> Unit) {
        services.clear()
        // The phone has two SIMs, can send SMS, is online and charging at 80%.
        @Suppress("DEPRECATION")
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        )
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()
        )
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setIsSmsCapable(true)
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val activity = launch()
        // Compose runs the content and its effects on the AWT event thread (queued by a standard
        // test dispatcher); like a phone's UI thread, it has a Looper, also when AWT replaces it.
        if (Toolkit.getDefaultToolkit().systemEventQueue !is LooperEventQueue) Toolkit.getDefaultToolkit().systemEventQueue.push(LooperEventQueue())
        runSkikoComposeUiTest(Size(1080f, 2160f), Density(2.7f), effectContext = StandardTestDispatcher()) {
            setContent { shown.value?.let { key(it) { it.content!!() } } }
            waitForIdle()
            try {
                block(activity)
            } finally {
                services.values.forEach { it.destroy() }
            }
        }
    }

    private class LooperEventQueue : EventQueue() {
        override fun dispatchEvent(event: AWTEvent) {
            if (Looper.myLooper() == null) Looper.prepare()
            super.dispatchEvent(event)
        }
    }

    private val services = HashMap<String, ServiceController<out Service>>()
    private var startId = 0

    /** Does the phone's part: runs the services the app starts or stops, and sends the SMS it hands over. */
    fun phone() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            val running = services[name]
            @Suppress("UNCHECKED_CAST")
            val controller = running?.withIntent(intent)
                ?: Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().also { services[name] = it }
            controller.startCommand(0, ++startId)
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStoppedService ?: break
            services.remove(intent.component!!.className)?.destroy()
        }
        val sent = (1..2).flatMap { sim ->
            val radio = shadowOf(app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(sim))
            val parts = listOfNotNull(radio.lastSentTextMessageParams?.sentIntent) +
                radio.lastSentMultipartTextMessageParams?.sentIntents.orEmpty()
            radio.clearLastSentTextMessageParams()
            radio.clearLastSentMultipartTextMessageParams()
            parts
        }
        sent.forEach { app.sendOrderedBroadcast(shadowOf(it).savedIntent, null, null, null, Activity.RESULT_OK, null, null) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An SMS-DELIVER PDU (UCS-2 text) as the radio hands it to the phone. */
    private fun deliverPdu(sender: String, body: String): ByteArray {
        val out = ByteArrayOutputStream()
        val digits = sender.filter { it.isDigit() }
        out.write(byteArrayOf(0x00, 0x04, digits.length.toByte(), (if (sender.startsWith("+")) 0x91 else 0x81).toByte()))
        (digits + if (digits.length % 2 == 1) "F" else "").chunked(2).forEach { out.write(Integer.parseInt("${it[1]}${it[0]}", 16)) }
        out.write(byteArrayOf(0x00, 0x08, 0x52, 0x21, 0x52, 0x21, 0x00, 0x00, 0x00))
        val text = body.toByteArray(Charsets.UTF_16BE)
        out.write(text.size)
        out.write(text)
        return out.toByteArray()
    }

    /** Performs one step. */
    fun ComposeUiTest.step(activity: Activity, step: String) {
        val kind = step.substringBefore(':')
        val arg = step.substringAfter(':')
        when (kind) {
            "tab", "click" -> onAllNodesWithText(arg)[0].apply { runCatching { performScrollTo() } }.performClick()
            "switch" -> {
                val label = onAllNodesWithText(arg)[0].apply { runCatching { performScrollTo() } }.fetchSemanticsNode().boundsInRoot
                val switches = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))
                switches[switches.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.y in label.top..label.bottom }].performClick()
            }
            "type" -> onNode(hasSetTextAction() and hasText(arg.substringBefore('='), substring = true))
                .apply { runCatching { performScrollTo() } }.performTextReplacement(arg.substringAfter('='))
            "qr" -> {
                val scan = shadowOf(shown.value).nextStartedActivityForResult ?: error("The QR scanner is not open")
                shadowOf(shown.value).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", arg))
            }
            "sms" -> RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", arrayOf<Any>(deliverPdu(arg.substringBefore('='), arg.substringAfter('='))))
                    .putExtra("format", "3gpp")
            )
            "restart" -> {
                shown.value!!.finish()
                launch()
            }
            "boot" -> RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            // The user allows all that the app asks for: its permissions and installing its update.
            "allow" -> RuntimeEnvironment.getApplication().let { app ->
                shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            }
            "wait" -> repeat((arg.toDouble() * 10).toInt()) {
                Thread.sleep(100)
                phone()
                waitForIdle()
            }
            else -> error("Unknown step: $step")
        }
        phone()
        waitForIdle()
    }

    /** The texts on screen, top to bottom. */
    fun ComposeUiTest.screenTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "<$it>" }
            node.children.forEach { walk(it) }
        }
        onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        services.values.mapNotNull { shadowOf(it.get()).lastForegroundNotification }.forEach {
            texts += "(notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} · ${it.extras.getCharSequence(Notification.EXTRA_TEXT)})"
        }
        return texts
    }

    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() = runApp { activity ->
            val steps = System.getProperty("simport.host.steps", "").split(";").filter { it.isNotBlank() }
            val dir = File("target/host").apply { mkdirs() }
            var toasts = 0
            (listOf("start") + steps).forEachIndexed { i, step ->
                if (i > 0) step(activity, step)
                val png = File(dir, "step-$i.png")
                // The window, with any dialog drawn over it.
                val roots = onAllNodes(isRoot())
                val screen = roots[0].captureToImage().toAwtImage()
                (1 until roots.fetchSemanticsNodes().size).forEach { screen.graphics.drawImage(roots[it].captureToImage().toAwtImage(), 0, 0, null) }
                ImageIO.write(screen, "png", png)
                println("== step $i: $step ($png)")
                // The toast shown since the previous step, over the screen as a phone shows it.
                val toast = ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() > toasts }
                toasts = ShadowToast.shownToastCount()
                println((screenTexts() + listOfNotNull(toast?.let { "(toast: $it)" })).joinToString(" | "))
                while (true) {
                    val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                    println("(opened: ${opened.action} ${opened.data ?: ""} ${opened.type ?: ""})")
                }
            }
        }
    }
}
