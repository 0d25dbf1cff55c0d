package vn.ap.simport.node

import android.app.Activity
import androidx.compose.ui.test.ComposeUiTest
import vn.ap.simport.node.host.NodeHost.screenTexts
import vn.ap.simport.node.host.NodeHost.step

/** Lets the app run until what holds, for at most 20 seconds. */
fun ComposeUiTest.waitFor(activity: Activity, what: () -> Boolean) {
    repeat(100) { if (what()) return; step(activity, "wait:0.2") }
    throw AssertionError("Timed out; screen: ${screenTexts()}")
}

fun ComposeUiTest.waitForText(activity: Activity, text: String) = waitFor(activity) { screenTexts().contains(text) }
