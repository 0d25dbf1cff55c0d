/*
 * A stateless editor card for one SIM slot config, showing a title, an active switch, a phone
 * field and two rows of choice chips for carrier and role. It keeps no state of its own: every
 * edit builds a copy of `cfg` with one field replaced and hands it to `onChange`. The card shows a
 * change only after the caller stores that copy and builds the card again with it.
 */
package vn.ap.simport.node

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import vn.ap.simport.node.data.SimSlotConfig

/**
 * `carriers` and `roles` are value-to-label pairs, where the first element is compared and stored
 * and the second is shown; an empty list renders an empty chip row.
 */
internal class SimEditorCardContent(
    private val cfg: SimSlotConfig,
    private val onChange: (SimSlotConfig) -> Unit,
    private val title: String,
    private val lang: String,
    private val carriers: List<Pair<String, String>>,
    private val roles: List<Pair<String, String>>,
    private val enabled: Boolean = true,
) {

    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // All four rows share the 14 dp inner padding and 8 dp vertical spacing set here.
        val modifier = Modifier.padding(14.dp)
        val verticalArrangement = Arrangement.spacedBy(8.dp)
        Column(modifier = modifier, verticalArrangement = verticalArrangement) {
            // Title and active toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = title, fontWeight = FontWeight.Bold)
                // Toggling sends the whole config back with only `active` flipped, through the
                // companion helper.
                Switch(checked = cfg.active, enabled = enabled, onCheckedChange = { active -> activeChanged(onChange, cfg, active) })
            }
            // Phone Editor
            OutlinedTextField(
                value = cfg.phone,
                onValueChange = { phone -> phoneChanged(onChange, cfg, phone) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr(lang, "Số điện thoại $title", "$title phone number", "$title 电话号码")) },
                placeholder = { Text("09xxxxxxxx") },
                singleLine = true,
                enabled = enabled,
            )
            // Carrier Chips
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A chip is selected when its value equals `cfg.carrier`, so at most one looks
                // selected unless values repeat. For example, with `[("x","X"),("y","Y")]` and
                // carrier `"x"`, chip X is selected, and tapping Y sends `cfg.copy(carrier =
                // "y")`. Tapping the selected chip resends the same value and never clears it. A
                // carrier matching no value leaves every chip unselected.
                carriers.forEach { (value, label) ->
                    FilterChip(
                        selected = cfg.carrier == value,
                        onClick = { onChange(cfg.copy(carrier = value)) },
                        enabled = enabled,
                        label = { Text(label) },
                    )
                }
            }
            // Role Chips
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Role chips follow the same rule against `cfg.role`.
                roles.forEach { (value, label) ->
                    FilterChip(
                        selected = cfg.role == value,
                        onClick = { onChange(cfg.copy(role = value)) },
                        enabled = enabled,
                        label = { Text(label) },
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Each helper takes the callback and config as arguments, so it can live in the companion
         * without reaching into the instance.
         */
        private fun phoneChanged(onChange: (SimSlotConfig) -> Unit, config: SimSlotConfig, phone: String) = onChange(config.copy(phone = phone))

        private fun activeChanged(onChange: (SimSlotConfig) -> Unit, config: SimSlotConfig, active: Boolean) = onChange(config.copy(active = active))
    }
}

/**
 * One SIM slot editor in its own card, as the SIM tab lays out slot `slotIndex` (0 for SIM 1). The
 * editor is locked while `enabled` is false.
 */
@Composable
internal fun SimEditorCard(
    title: String,
    slotIndex: Int,
    config: SimSlotConfig,
    lang: String,
    enabled: Boolean,
    context: Context,
    onChange: (SimSlotConfig) -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        SimEditorCardContent(config, onChange, title, lang, simCarrierChoices(lang), simRoleChoices(lang), enabled)(this)
    }
}
