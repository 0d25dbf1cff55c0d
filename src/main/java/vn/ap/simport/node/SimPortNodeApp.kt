/*
 * Builds the node app's Compose UI: a four-tab scaffold (Station, SIM, Logs, Settings) that
 * passes runtime state from NodeRuntimeState, stored settings from NodePrefs and the device
 * identity to each tab's screen. One lang value, changed from the settings tab, reaches every screen
 * and picks label text through tr. On first composition a background check compares a remote
 * build's version code with the local constant and, if the remote one is newer, shows a dialog
 * until it is dismissed. SimEditorCard holds no state of its own: it only reports an edited copy
 * through onChange, so its caller owns the config.
 */
package vn.ap.simport.node

import android.Manifest
import android.os.Build

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vn.ap.simport.node.data.AppUpdateInfo
import vn.ap.simport.node.data.DeviceIdentity
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.SimSlotConfig

// Remote builds with a higher version code than this one are offered as an update.
internal const val CURRENT_VERSION_CODE = 150

internal const val CURRENT_VERSION_NAME = "1.5.0"

/**
 * Light Material 3 color scheme; each color is a 0xAARRGGBB literal with full alpha, and it is
 * internal so other files in the module can use it.
 */
internal val SimPortColorScheme = lightColorScheme(
    primary = Color(0xFF0F766E),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCCFBF1),
    onPrimaryContainer = Color(0xFF134E4A),
    secondary = Color(0xFF0284C7),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFCCFBF1),
    onSecondaryContainer = Color(0xFF0F766E),
    background = Color(0xFFF8FAFC),
    onBackground = Color(0xFF0F172A),
    surface = Color.White,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color.White,
    onSurfaceVariant = Color(0xFF475569),
    outline = Color(0xFFCBD5E1)
)

// Picks the Vietnamese, English or Chinese text for the given language code; Vietnamese is the fallback.
internal fun tr(lang: String, vi: String, en: String, zh: String): String {
    // Any code other than exactly "en" or "zh", including an empty string or "EN", gets the
    // Vietnamese text.
    return when (lang) {
        "en" -> en
        "zh" -> zh
        else -> vi
    }
}

// Pairs of stored value and shown label; the first element is written into
// SimSlotConfig.carrier and compared with it to mark the selected chip. Only the "other" label
// depends on lang.
internal fun simCarrierChoices(lang: String) = listOf(
    "viettel" to "Viettel",
    "vinaphone" to "VinaPhone",
    "mobifone" to "MobiFone",
    "vietnamobile" to "VNM",
    "other" to tr(lang, "Khác", "Other", "其他")
)

// Values stored in SimSlotConfig.role; only the "all" label is translated.
internal fun simRoleChoices(lang: String) =
    listOf("all" to tr(lang, "Tất cả", "All", "全部"), "otp_only" to "OTP", "bulk_only" to "Bulk")

/**
 * Shows one SIM slot's phone number, carrier and role as editable fields. Each edit calls onChange
 * with config.copy changing a single field, so the screen changes only after the caller stores the
 * new config and recomposes with it. For example, tapping the MobiFone chip sends a copy with
 * carrier = "mobifone" and every other field unchanged.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun SimEditorCard(
    title: String,
    config: SimSlotConfig,
    lang: String,
    onChange: (SimSlotConfig) -> Unit
) {
    val carriers = simCarrierChoices(lang)
    val roles = simRoleChoices(lang)

    Card(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The number is passed on exactly as typed, with no trimming or checking here.
            OutlinedTextField(
                value = config.phone,
                onValueChange = { onChange(config.copy(phone = it)) },
                label = {
                    Text(
                        tr(
                            lang,
                            "Số điện thoại của $title",
                            "$title Phone Number",
                            "$title 手机号码"
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            Text(text = tr(lang, "Nhà mạng", "Carrier", "运营商"), style = MaterialTheme.typography.bodySmall)
            FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip is selected by exact string equality, so a stored carrier that matches
                // none of the values leaves every chip unselected.
                carriers.forEach { (value, label) ->
                    FilterChip(
                        selected = config.carrier == value,
                        onClick = { onChange(config.copy(carrier = value)) },
                        label = { Text(label) }
                    )
                }
            }

            Text(text = tr(lang, "Vai trò", "Role", "角色"), style = MaterialTheme.typography.bodySmall)
            FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                roles.forEach { (value, label) ->
                    FilterChip(
                        selected = config.role == value,
                        onClick = { onChange(config.copy(role = value)) },
                        label = { Text(label) }
                    )
                }
            }
        }
    }
}

/**
 * Root composable of the node app; prefs is also the key that starts the update check below.
 */
@Composable
internal fun SimPortNodeApp(prefs: NodePrefs) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recomposes whenever NodeRuntimeState.state emits, so the status tab shows its latest value.
    val runtimeState = NodeRuntimeState.state.collectAsState()
    // remember with no key resolves the identity once while this composable stays in composition,
    // not on every recomposition.
    val identity = remember { DeviceIdentity.resolve(context) }
    val selectedTab = remember { mutableIntStateOf(0) }
    // Starts from prefs.lang; the language chips write later changes back to prefs.
    val lang = remember { mutableStateOf(prefs.lang) }
    // Null means no dialog; a value shows the update dialog and resetting it to null hides it.
    val updateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    // The update cards keep their own holder, so dismissing the dialog leaves them in place.
    val updateCardInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val copyFeedback = remember { mutableStateOf("") }
    val updateCheckMsg = remember { mutableStateOf("") }

    // Runs once per prefs instance, and a new prefs cancels and restarts it. The fetch runs on the
    // IO dispatcher and any exception becomes null, so a failed check shows nothing.
    LaunchedEffect(prefs) {
        val update = withContext(Dispatchers.IO) {
            runCatching { fetchUpdateInfo(mutableStateOf(prefs.serverUrl), mutableStateOf(prefs.nodeToken), lang) }.getOrNull()
        }
        // Only a strictly higher code opens the dialog: a remote 150 equals the local one and is
        // ignored, while 151 is shown.
        if (update != null && update.versionCode > CURRENT_VERSION_CODE) {
            updateInfo.value = update
            updateCardInfo.value = update
        }
    }

    // All are asked for in one prompt; POST_NOTIFICATIONS exists only from API 33, so it is added
    // only there.
    val permissions = remember {
        buildList {
            add(Manifest.permission.SEND_SMS)
            add(Manifest.permission.RECEIVE_SMS)
            add(Manifest.permission.READ_PHONE_STATE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }.toTypedArray()
    }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = {}
    )

    // The bottom bar and the body share selectedTab: 0 Station, 1 SIM, 2 Logs, 3 Settings.
    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarTabs(selectedTab, lang)(this)
            }
        }
    ) { paddingValues ->
        SimPortNodeAppContent(
            context, prefs, scope, runtimeState, CURRENT_VERSION_NAME, selectedTab, updateCardInfo, lang,
            identity, copyFeedback, permissions, launcher, CURRENT_VERSION_CODE, updateCheckMsg
        )(paddingValues)

        // Copied into a local so the non-null smart cast holds inside the dialog lambdas.
        val availableUpdate = updateInfo.value
        if (availableUpdate != null) {
            // Tapping outside and pressing OK both clear updateInfo; because the check runs once
            // per prefs, the dialog does not return until prefs changes or this composable enters
            // composition again.
            AlertDialog(
                onDismissRequest = {
                    updateInfo.value = null
                },
                confirmButton = {
                    TextButton(onClick = { updateInfo.value = null }) {
                        Text("OK")
                    }
                },
                title = { Text(tr(lang.value, "Bản cập nhật mới", "Update available", "发现新版本")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(tr(lang.value, "Phiên bản", "Version", "版本") + ": ${availableUpdate.versionName}")
                        Text(tr(lang.value, "Ghi chú:", "Notes:", "更新说明："))
                        // Each note becomes one bulleted line; an empty list shows only the
                        // heading.
                        availableUpdate.changelog.lines().forEach {
                            Text("• $it")
                        }
                    }
                }
            )
        }
    }
}
