/*
 * Renders one filter chip per quick carrier option and sends a copy of the slot config with the
 * tapped carrier to onChange. The config passed in is never changed, so a chip shows as selected
 * only after the caller passes the new config back.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import vn.ap.simport.node.data.SimSlotConfig

// Each option is a (value, label) pair; the carrier match ignores case.
@Composable
internal fun FlowRowScope.CarrierOptions(
    quickCarriers: List<Pair<String, String>>,
    config: SimSlotConfig,
    onChange: (SimSlotConfig) -> Unit,
    enabled: Boolean,
) {
    // Chips follow list order, and duplicate values give several chips that show as selected
    // together.
    quickCarriers.forEach { option ->
        val value = option.first
        val label = option.second
        // The click lambda is remembered with onChange, config and value as keys, so it is rebuilt
        // when any of them changes and never sends an old config.
        FilterChip(
            selected = config.carrier.equals(value, ignoreCase = true),
            onClick = remember(onChange, config, value) { { updateCarrier(onChange, config, value) } },
            enabled = enabled,
            label = {
                OptionLabel(label)
            },
        )
    }
}

/**
 * copy replaces only carrier and keeps every other field of config.
 */
private fun updateCarrier(
    onChange: (SimSlotConfig) -> Unit,
    config: SimSlotConfig,
    value: String,
) {
    onChange(config.copy(carrier = value))
}
