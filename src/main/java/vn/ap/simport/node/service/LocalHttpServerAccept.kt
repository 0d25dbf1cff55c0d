/*
 * Opens a listening socket and records it on the server, then hands each accepted client to its
 * own IO coroutine until the scope is cancelled or the socket closes.
 */
package vn.ap.simport.node.service

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.net.ServerSocket

internal suspend fun CoroutineScope.acceptConnections(
    server: LocalHttpServer,
    port: Int
) {
    try {
        // Ports outside 1024..65535 are clamped, so 80 becomes 1024.
        val serverSocket = ServerSocket(port.coerceIn(1024, 65535))
        server.serverSocket = serverSocket
        while (isActive && !serverSocket.isClosed) {
            // Closing the stored socket makes accept throw, which becomes null and breaks the
            // loop.
            val client = runCatching { serverSocket.accept() }.getOrNull() ?: break
            launch(Dispatchers.IO) { server.handleClient(client) }
        }
    } catch (e: Throwable) {
        Log.e("LocalHttpServer", "Cannot listen on port $port", e)
    }
}
