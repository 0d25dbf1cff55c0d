/*
 * Starts the app as a phone would: Robolectric hosts the real MainActivity, its Compose content is
 * shown in a headless scene, and the steps given on the command line (separated by ';') act as the user's fingers and
 * the phone's parts. After each step the screen goes to target/host/step-N.png and its texts are
 * printed. Steps:
 *   tab:<label>  click:<text>  switch:<label beside it>  type:<field label>=<text>  qr:<scanned text>
 *   sms:<sender>=<body>  wait:<seconds>
 */
package vn.ap.simport.node.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import androidx.compose.ui.test.onRoot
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
import org.robolectric.Shadows.shadowOf
import vn.ap.simport.node.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import java.io.File
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

object NodeHost {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("simport.host.steps", args.joinToString(";"))
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** Runs the app under Robolectric with Compose content in a headless scene of a phone's size. */
    @OptIn(ExperimentalTestApi::class)
    fun runApp(block: ComposeUiTest.(Activity) -> Unit) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Compose runs the content and its effects on the AWT event thread (queued by a standard
        // test dispatcher); like a phone's UI thread, it gets a Looper.
        SwingUtilities.invokeAndWait { if (Looper.myLooper() == null) Looper.prepare() }
        runSkikoComposeUiTest(Size(1080f, 2160f), Density(2.7f), effectContext = StandardTestDispatcher()) {
            setContent { activity.content!!() }
            waitForIdle()
            block(activity)
        }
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
                val scan = shadowOf(activity).nextStartedActivityForResult ?: error("The QR scanner is not open")
                shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", arg))
            }
            "wait" -> repeat((arg.toDouble() * 10).toInt()) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                waitForIdle()
            }
            else -> error("Unknown step: $step")
        }
        shadowOf(Looper.getMainLooper()).idle()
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
        walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts
    }

    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() = runApp { activity ->
            val steps = System.getProperty("simport.host.steps", "").split(";").filter { it.isNotBlank() }
            val dir = File("target/host").apply { mkdirs() }
            (listOf("start") + steps).forEachIndexed { i, step ->
                if (i > 0) step(activity, step)
                val png = File(dir, "step-$i.png")
                ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", png)
                println("== step $i: $step ($png)")
                println(screenTexts().joinToString(" | "))
            }
        }
    }
}
