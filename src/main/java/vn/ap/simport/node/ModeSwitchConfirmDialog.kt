/*
 * Wraps CancelButtonContent as the content of an a2_2.d call and passes lang through to
 * that label.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a2_2

@Composable
internal fun ModeSwitchConfirmDialog(pendingRole: MutableState<String?>, lang: MutableState<String>) {
    a2_2.d(
        onClick = {
            pendingRole.value = null
        }
    ) { CancelButtonContent(lang = lang) }
}
