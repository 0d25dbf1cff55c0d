/*
 * Sends an event as a JSON POST of event and data to a webhook URL through the server's shared
 * HTTP client, blocking until the response arrives.
 */
package vn.ap.simport.node.service

import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun CoroutineScope.fireLanWebhook(
    server: LocalHttpServer,
    event: String,
    data: JSONObject,
    url: String
) {
    try {
        val payload = JSONObject().put("event", event).put("data", data).toString()
        val req = Request.Builder()
            .url(url)
            .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // Closing releases the connection; any error is swallowed, so callers get no delivery
        // result.
        server.webhookHttp.newCall(req).execute().close()
    } catch (e: Throwable) {}
}
