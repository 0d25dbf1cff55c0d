/*
 * Renders the dialog's outlined Cancel button, labelled by CancelOutlinedLabel.
 */
package vn.ap.simport.node

import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "Hủy" button content of the mode-switch AlertDialog — clears the pending role. */
@Composable
internal fun DismissRoleSheet(pendingRole: MutableState<String?>, lang: MutableState<String>) {
    // Nothing is written to prefs and no service is started here, unlike RoleConfirmContent.
    OutlinedButton(onClick = { pendingRole.value = null }) {
        CancelOutlinedLabel(lang = lang)
    }
}
