/*
 * The app's launcher activity: loads the persisted log and counters, opens the node settings and
 * shows SimPortNodeApp in the app's colour scheme.
 */
package vn.ap.simport.node

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NodeRuntimeState.initPersistence(applicationContext)
        val prefs = NodePrefs(this)
        setContent {
            MaterialTheme(colorScheme = SimPortColorScheme) {
                SimPortNodeApp(prefs)
            }
        }
    }
}
