/*
 * Renders one filter chip per role and sends a copy of the slot config with the tapped role to
 * onChange. A chip shows as selected only after the caller passes that config back.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import vn.ap.simport.node.data.SimSlotConfig

// Each role is a (value, label) pair.
@Composable
internal fun FlowRowScope.RoleOptions(
    roles: List<Pair<String, String>>,
    config: SimSlotConfig,
    onChange: (SimSlotConfig) -> Unit,
    enabled: Boolean,
) {
    // Role matching is exact and case-sensitive, unlike carrier matching, so duplicate values
    // light several chips at once.
    roles.forEach { role ->
        val value = role.first
        val label = role.second
        FilterChip(
            selected = config.role == value,
            onClick = remember(onChange, config, value) { { updateRole(onChange, config, value) } },
            enabled = enabled,
            label = {
                RoleLabel(label)
            },
        )
    }
}

/**
 * copy replaces only role, and tapping the chip that is already selected sends the same role
 * again.
 */
private fun updateRole(
    onChange: (SimSlotConfig) -> Unit,
    config: SimSlotConfig,
    value: String,
) {
    onChange(config.copy(role = value))
}
