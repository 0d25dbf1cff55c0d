/*
 * UI tests run through NodeHost.runApp and step without a gateway. They check the Station screen
 * and copying the device uid, tab switching and a language choice that is still in place when the
 * app is launched again, the SIM tab's saved-config lock, log filters with keyword saving and
 * clearing, and the Settings token lock with the auto-start switch.
 */
package vn.ap.simport.node

import android.content.ClipboardManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.ap.simport.node.data.DeviceIdentity
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.SmsLogEntry
import vn.ap.simport.node.host.NodeHost.runApp
import vn.ap.simport.node.host.NodeHost.screenTexts
import vn.ap.simport.node.host.NodeHost.step

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsOnStationWithLogoServiceCardAndIdentityThatCopies() = runApp { activity ->
        onNodeWithContentDescription("SimPort Gateway").assertExists()
        onNodeWithText("Background Service").assertExists()
        step(activity, "click:Copy")
        // The clipboard's first item must be the full device uid.
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(DeviceIdentity.resolve(context).fullUid, clip)
        onNodeWithText("✓ Copied").assertExists()
    }

    @Test
    fun tabsSwitchAndLanguageChangesEveryLabelAndIsSaved() {
        runApp { activity ->
            step(activity, "tab:Logs")
            onNodeWithText("Inbound filter keywords").assertExists()
            step(activity, "tab:Settings")
            step(activity, "click:简体中文")
            onNodeWithText("节点").assertExists()
            onNodeWithText("检查更新").assertExists()
        }
        // A second launch must still show the language chosen in the first launch.
        runApp { activity ->
            onNodeWithText("后台服务").assertExists()
            step(activity, "tab:SIM卡")
            onNodeWithText("SIM 卡与系统权限").assertExists()
        }
    }

    @Test
    fun simTabShowsPermissionsAndEditorsAndLocksTheSavedConfigUntilUnlocked() = runApp { activity ->
        step(activity, "tab:SIM")
        onNodeWithText("System permissions").assertExists()
        step(activity, "type:SIM 1 phone number=0901234567")
        step(activity, "click:Confirm & Sync SIMs to Server")
        // Gives the save and sync step time to finish before the saved SIM 1 number is read.
        step(activity, "wait:1")
        assertEquals("0901234567", NodePrefs(context).getSimConfig(1).phone)
        // The saved number's field is disabled until Unlock is pressed, and after that SIM 2 can
        // be edited.
        onNode(hasText("0901234567")).assertIsNotEnabled()
        step(activity, "click:Unlock")
        step(activity, "type:SIM 2 phone number=0987654321")
        assertTrue(screenTexts().contains("[0987654321]"))
    }

    @Test
    fun logsFilterByKindKeepKeywordsAndClear() = runApp { activity ->
        NodeRuntimeState.clearLogs()
        NodeRuntimeState.addLog(SmsLogEntry("outbound", "0901", "otp 1", "sent", 1))
        NodeRuntimeState.addLog(SmsLogEntry("outbound", "0902", "otp 2", "failed", 2, "ERR_CARRIER_FAILED"))
        NodeRuntimeState.addLog(SmsLogEntry("inbound", "0903", "hello", "received", 1))
        step(activity, "tab:Logs")
        onNodeWithText("Logs (3)").assertExists()
        step(activity, "click:Fail")
        onNodeWithText("Logs (1)").assertExists()
        step(activity, "click:In")
        assertTrue(screenTexts().contains("hello"))
        step(activity, "type:Inbound filter keywords=otp, bank")
        // Typed keywords are split at commas and trimmed, so "otp, bank" is saved as ["otp",
        // "bank"].
        assertEquals(listOf("otp", "bank"), NodePrefs(context).keywordList())
        step(activity, "click:Clear")
        onNodeWithText("Logs (0)").assertExists()
    }

    @Test
    fun settingsSaveLocksTokenThenUnlockShowsItAndAutoStartIsSaved() = runApp { activity ->
        step(activity, "tab:Settings")
        step(activity, "type:Server URL=http://127.0.0.1:9/")
        step(activity, "type:Node Token=spn_secret")
        step(activity, "click:Save")
        val prefs = NodePrefs(context)
        // The trailing slash of the typed URL is removed when it is saved.
        assertEquals("http://127.0.0.1:9", prefs.serverUrl)
        assertEquals("spn_secret", prefs.nodeToken)
        onNodeWithText("Node Token (Locked)").assertExists()
        // While locked, the token is hidden. It appears only after Edit and Show.
        assertFalse(screenTexts().contains("[spn_secret]"))
        step(activity, "click:Edit")
        step(activity, "click:Show")
        assertTrue(screenTexts().contains("[spn_secret]"))
        // Auto-start is on before the switch is touched, and one toggle saves it as off.
        assertTrue(prefs.autoStartOnBoot)
        step(activity, "switch:Auto-start after reboot")
        assertFalse(NodePrefs(context).autoStartOnBoot)
    }
}
