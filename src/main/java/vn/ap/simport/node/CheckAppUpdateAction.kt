/*
 * Builds a new `SimPortApiClient` on every call, from the current server URL, node token and
 * language, then runs its update check.
 */
package vn.ap.simport.node

import androidx.compose.runtime.State
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.network.SimPortApiClient

internal class CheckAppUpdateAction(private val prefs: NodePrefs, private val lang: State<String>) {
    suspend operator fun invoke() =
        SimPortApiClient(prefs.serverUrl, prefs.nodeToken, lang.value).checkAppUpdate()
}
