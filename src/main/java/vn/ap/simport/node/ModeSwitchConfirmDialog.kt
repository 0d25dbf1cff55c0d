/*
 * Wraps CancelButtonContent as the content of an a2_2.d call and passes langDelegate through to
 * that label.
 */
package vn.ap.simport.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import d0.a2_2

@Composable
internal fun ModeSwitchConfirmDialog(pendingRoleDelegate: MutableState<String?>, langDelegate: MutableState<String>) {
    a2_2.d(
        onClick = {
            pendingRoleDelegate.value = null
        }
    ) { CancelButtonContent(langDelegate = langDelegate) }
}
