/*
 * Draws the four bottom navigation items, Station, SIM, Logs and Settings, bound to one shared
 * integer state. Each item is selected when that state holds its index, 0 to 3 in that order.
 * Clicking an item writes its index back to the same state. Any other value leaves every item
 * unselected.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

/**
 * The caller owns `selectedTabState`, and the screen content elsewhere is expected to switch on
 * the same index.
 */
internal class NavigationBarTabs(private val selectedTabState: MutableIntState, private val lang: State<String>) {
    private fun selectStationTab(selectedTab: MutableIntState) {
        selectedTab.intValue = 0
    }

    private fun selectSimTab(selectedTab: MutableIntState) {
        selectedTab.intValue = 1
    }

    private fun selectLogsTab(selectedTab: MutableIntState) {
        selectedTab.intValue = 2
    }

    private fun selectSettingsTab(selectedTab: MutableIntState) {
        selectedTab.intValue = 3
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state inside the composable makes the bar recompose when any writer changes
        // the tab.
        val selectedTab = selectedTabState.intValue
        scope.NavigationBarItem(
            selected = selectedTab == 0,
            onClick = { selectStationTab(selectedTabState) },
            icon = { Text("⌂") },
            label = { Text(tr(lang.value, "Trạm trực", "Station", "节点")) },
        )
        scope.NavigationBarItem(
            selected = selectedTab == 1,
            onClick = { selectSimTab(selectedTabState) },
            icon = { Text("▦") },
            label = { Text(tr(lang.value, "SIM & Quyền", "SIM", "SIM卡")) },
        )
        scope.NavigationBarItem(
            selected = selectedTab == 2,
            onClick = { selectLogsTab(selectedTabState) },
            icon = { Text("☰") },
            label = { Text(tr(lang.value, "Nhật ký", "Logs", "日志")) },
        )
        scope.NavigationBarItem(
            selected = selectedTab == 3,
            onClick = { selectSettingsTab(selectedTabState) },
            icon = { Text("⚙") },
            label = { Text(tr(lang.value, "Cài đặt", "Settings", "设置")) },
        )
    }
}
