package vn.ap.simport.node

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.ap.simport.node.host.NodeHost.runApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnStationWithLogoServiceCardAndIdentity() = runApp {
        onNodeWithContentDescription("SimPort Gateway").assertExists()
        onNodeWithText("Background Service").assertExists()
        onNodeWithText("Device identity").assertExists()
    }
}
