/*
 * Stand-in for androidx.activity.compose.rememberLauncherForActivityResult and its launcher: launch
 * turns the input into an intent through the contract and starts it on the composition's activity;
 * the result comes back through the contract to onResult.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: State<(O) -> Unit>
) : ActivityResultLauncher<I>() {
    override fun launch(input: I) {
        activity.startForResult(contract.createIntent(activity, input)) { code, data ->
            onResult.value(contract.parseResult(code, data))
        }
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val current = rememberUpdatedState(onResult)
    return remember(contract) { ManagedActivityResultLauncher(activity, contract, current) }
}
