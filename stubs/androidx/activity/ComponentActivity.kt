/*
 * Stand-in for androidx.activity.ComponentActivity (Google Maven only): an Activity that keeps the
 * Compose content handed to setContent and routes activity results and permission results to the
 * launchers registered through rememberLauncherForActivityResult.
 */
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** The content last given to setContent; the host shows it. */
    var content: (@Composable () -> Unit)? = null

    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    /** Starts the intent for a result, or asks for permissions when the intent is a permission request. */
    fun startForResult(intent: Intent, onResult: (Int, Intent?) -> Unit) {
        val requestCode = resultCallbacks.size + 1
        resultCallbacks[requestCode] = onResult
        if (intent.action == ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
            requestPermissions(
                intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS) ?: emptyArray(),
                requestCode
            )
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks.remove(requestCode)?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        resultCallbacks.remove(requestCode)?.invoke(RESULT_OK, data)
    }
}
