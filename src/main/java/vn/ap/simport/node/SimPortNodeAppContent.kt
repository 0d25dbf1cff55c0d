/*
 * Builds the body of the node app's main screen as one Compose view: a column whose content is
 * chosen by the tab index in selectedTab. Tab 0 shows status cards and tab 1 handles permissions
 * and the two SIM slot configurations. Tab 2 lists SMS log entries with a filter, and tab 3 holds
 * connection settings, QR pairing, ping, auto-start and update checks. The class takes its shared
 * state holders (prefs, uiState, lang, updateInfo and others) in its constructor and passes them
 * on to the card composables. Button and callback handlers are private functions that write to
 * those holders, save to NodePrefs, and start coroutines on the given scope for network work.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import vn.ap.simport.node.data.DeviceIdentityInfo
import vn.ap.simport.node.data.NodePrefs
import vn.ap.simport.node.data.NodeRuntimeState
import vn.ap.simport.node.data.NodeUiState
import vn.ap.simport.node.data.SimSlotConfig
import vn.ap.simport.node.data.SmsLogEntry

// Scaffold content of the app: one screen per selected tab (home, SIM, logs, settings).
internal class SimPortNodeAppContent(
    private val context: android.content.Context,
    private val prefs: NodePrefs,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val uiState: androidx.compose.runtime.State<vn.ap.simport.node.data.NodeUiState>,
    private val appVersionName: String,
    private val selectedTab: androidx.compose.runtime.MutableIntState,
    private val updateInfo: androidx.compose.runtime.MutableState<vn.ap.simport.node.data.AppUpdateInfo?>,
    private val lang: androidx.compose.runtime.MutableState<String>,
    private val deviceInfo: DeviceIdentityInfo,
    private val copyFeedback: androidx.compose.runtime.MutableState<String>,
    private val requiredPermissions: Array<String>,
    private val permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val appVersionCode: Int,
    private val updateCheckMsg: androidx.compose.runtime.MutableState<String>
) {

    /**
     * Called like a function with the scaffold's inner padding, so the content sits clear of the
     * bars. Recomposes whenever selectedTab, lang, uiState or any other state it reads changes.
     * State remembered inside one `when` branch leaves the composition when the user switches
     * tabs, so each tab re-reads its initial values from prefs when it is shown again.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // One spacing value shared by the outer column and each tab's scrolling column, so the
        // card spacing matches across tabs.
        val gap = 12.dp
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(gap)
        ) {
            // The tab index selects one of four layouts; any value outside 0..3 falls through to
            // `else` and leaves the column empty.
            when (selectedTab.intValue) {
                0 -> {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(gap)
                    ) {
                        Image(
                            painter = painterResource(R.drawable.logo_simport_horizontal),
                            contentDescription = "SimPort Gateway",
                            modifier = Modifier.height(40.dp)
                        )
                        // The warning card only appears when the runtime state carries a notice
                        // that is non-null and not blank, so an empty or whitespace-only notice
                        // hides it.
                        val warningNotice = uiState.value.warningNotice
                        if (warningNotice != null && !warningNotice.isBlank()) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))
                            ) {
                                WarningCardContent(uiState)(this)
                            }
                        }
                        // updateInfo stays null until an update is known; UpdateCheckCardContent
                        // on tab 3 receives the same holder, so its result can make this card
                        // appear on tab 0.
                        if (updateInfo.value != null) {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                UpdateCard(context, lang, updateInfo)
                            }
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            SimPortCardContent(prefs, context, deviceInfo, lang, uiState, scope, appVersionName)
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            NodePrefsCardContent(prefs, lang)
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            DeviceIdentityCardContent(deviceInfo, lang, context, copyFeedback)
                        }
                    }
                }

                // Battery-optimization status is read straight from PowerManager on every
                // recomposition, not remembered, so returning to the app after changing it in
                // system settings is reflected. A null PowerManager makes the `== true` comparison
                // false, which counts as not exempt.
                1 -> {
                    val ignoringBattery = (context.getSystemService(PowerManager::class.java))
                        ?.isIgnoringBatteryOptimizations(context.packageName) == true
                    // Both SIM slot configs are copied from prefs into local state once when the
                    // tab is composed; the editors change only this state until sync saves it
                    // back.
                    val simA = remember { mutableStateOf(prefs.getSimConfig(1)) }
                    val simB = remember { mutableStateOf(prefs.getSimConfig(2)) }
                    // Tracks whether a saved local SIM config exists. While true, the editors get
                    // `!hasLocal.value` as false and the sync button is disabled, so the slots
                    // stay locked until LocalSimConfigCardContent clears the flag.
                    val hasLocal = remember { mutableStateOf(prefs.hasLocalSimConfig()) }
                    val syncMessage = remember { mutableStateOf("") }
                    val syncOk = remember { mutableStateOf(true) }
                    val syncing = remember { mutableStateOf(false) }
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(gap)
                    ) {
                        val title = tr(
                            lang.value,
                            "SIM & Quyền hệ thống",
                            "SIM & Permissions",
                            "SIM 卡与系统权限"
                        )
                        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // Counts as all granted only when every required permission returns 0
                        // (PackageManager.PERMISSION_GRANTED) and the app is also exempt from
                        // battery optimization; one missing permission makes it false.
                        val allGranted = requiredPermissions.all { permission ->
                            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                        } && ignoringBattery
                        // The initial value is taken once: if everything is granted when the tab
                        // opens, details start hidden. The flag is then handed to both card
                        // variants so they can toggle it.
                        val showPermissionDetails = remember { mutableStateOf(!allGranted) }
                        // The compact granted card is shown only when all is granted and the
                        // details are collapsed. If a permission is revoked later, allGranted
                        // turns false and the full permissions card shows again, even with the
                        // flag still false.
                        if (allGranted && !showPermissionDetails.value) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5))
                            ) {
                                PermissionsGrantedCardContent(lang, showPermissionDetails)
                            }
                        } else {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                PermissionsCardContent(
                                    requiredPermissions,
                                    ignoringBattery,
                                    context,
                                    permLauncher,
                                    allGranted,
                                    lang,
                                    showPermissionDetails
                                )
                            }
                        }
                        // The card colour and LocalSimConfigCardContent both follow hasLocal, so
                        // the card shows whether a saved local SIM config exists.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(if (hasLocal.value) 0xFFF0FDFA else 0xFFFFFBEB)
                            )
                        ) {
                            LocalSimConfigCardContent(hasLocal, lang)
                        }
                        // Slot label "SIM 1" with index 0. Edits replace simA through the
                        // callback, and the editor is editable only while no local config is
                        // saved.
                        SimEditorCard(
                            "SIM 1",
                            0,
                            simA.value,
                            lang.value,
                            !hasLocal.value,
                            context
                        ) { config -> updateSimConfig(simA, config) }
                        // Same as the first editor, for the second slot (index 1), writing into
                        // simB.
                        SimEditorCard(
                            "SIM 2",
                            1,
                            simB.value,
                            lang.value,
                            !hasLocal.value,
                            context
                        ) { config -> setSimSlotConfig(simB, config) }
                        // The sync result card appears only once launchSync has put text in
                        // syncMessage; syncOk picks the background colour for success or failure.
                        if (syncMessage.value.length > 0) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (syncOk.value) Color(0xFFECFDF5) else Color(0xFFFEF2F2)
                                )
                            ) {
                                SyncResultText(syncMessage, syncOk)(this)
                            }
                        }
                        // Disabled while a sync is running or while a local config is saved.
                        // Because launchSync sets hasLocal to true at once, the button stays
                        // disabled after one sync until the local config is unlocked.
                        Button(
                            onClick = {
                                launchSync(
                                    prefs, scope, simA, simB, hasLocal, syncing, syncOk,
                                    lang, syncMessage, context, appVersionName, uiState
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !syncing.value && !hasLocal.value
                        ) {
                            SyncButtonLabel(syncing, lang)(this)
                        }
                    }
                }

                2 -> {
                    // Filter keywords are loaded from prefs once and then kept in step with prefs
                    // by onFilterChanged on each edit.
                    val filter = remember { mutableStateOf(prefs.filterKeywords) }
                    // Log view mode: "failed", "outbound" or "inbound" narrow the list; any other
                    // value, including the initial "all", shows every entry.
                    val kind = remember { mutableStateOf("all") }
                    val logs: List<vn.ap.simport.node.data.SmsLogEntry> = uiState.value.logs
                    val current = kind.value
                    // Keyed on the log list and the chosen mode, so filtering runs again only when
                    // new logs arrive or the mode changes. For example, with 10 logs of which 3
                    // have direction "outbound", choosing "outbound" yields 3 and the header shows
                    // the count 3.
                    val list: List<vn.ap.simport.node.data.SmsLogEntry> = remember(logs, current) {
                        when (kind.value) {
                            "failed" -> uiState.value.logs.filter { it.status == "failed" }
                            "outbound" -> uiState.value.logs.filter { it.direction == "outbound" }
                            "inbound" -> uiState.value.logs.filter { it.direction == "inbound" }
                            else -> uiState.value.logs
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val header = tr(
                            lang.value,
                            "Nhật ký (${list.size})",
                            "Logs (${list.size})",
                            "日志 (${list.size})"
                        )
                        Text(header, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // Clears the shared log store. The list here comes from uiState, so it
                        // empties once that state publishes the change.
                        OutlinedButton(onClick = { clearLogs() }) {
                            ClearLogButtonLabel(lang)(this)
                        }
                    }
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        LogFilterRow(lang, kind)(this)
                    }
                    // Each keystroke is written to prefs at once through onFilterChanged; there is
                    // no separate save step for the keywords.
                    OutlinedTextField(
                        value = filter.value,
                        onValueChange = { onFilterChanged(it, prefs, filter) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { InboundKeywordsLabel(lang)() },
                        singleLine = true
                    )
                    // Each log entry is rendered by SmsLogEntryItem; the lazy column builds only
                    // the rows that are on screen.
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        addLogItems(list, this)
                    }
                }

                3 -> {
                    // Server URL and token are copied from prefs into editable state; typing
                    // changes only this state until save or a QR scan writes prefs.
                    val serverUrl = remember { mutableStateOf(prefs.serverUrl) }
                    val token = remember { mutableStateOf(prefs.nodeToken) }
                    // Starts locked whenever a non-blank token is already stored, so a saved token
                    // opens read-only and masked.
                    val tokenSet = remember { mutableStateOf(!prefs.nodeToken.isBlank()) }
                    val showToken = remember { mutableStateOf(false) }
                    val autoStart = remember { mutableStateOf(prefs.autoStartOnBoot) }
                    val msg = remember { mutableStateOf("") }
                    // The scanner launcher must be registered during composition; its result goes
                    // to onQrResult, which may update the URL, token and lock state held above.
                    val scanner = rememberLauncherForActivityResult(ScanContract()) { result: ScanIntentResult ->
                        onQrResult(
                            result, prefs, context, scope, serverUrl, token, tokenSet, showToken,
                            lang, msg, appVersionName, deviceInfo, uiState
                        )
                    }
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(gap)
                    ) {
                        Image(
                            painter = painterResource(R.drawable.logo_simport_horizontal),
                            contentDescription = "SimPort Gateway",
                            modifier = Modifier.height(38.dp)
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            LangRow(prefs, lang)(this)
                        }
                        // The hint depends on whether the user picked a language by hand (a flag
                        // kept in prefs) or the device language was used.
                        val langHint = if (prefs.langUserSelected) {
                            tr(
                                lang.value,
                                "✅ Ngôn ngữ do bạn tùy chọn thủ công.",
                                "✅ Custom language selected by you.",
                                "✅ 您手动选择的界面语言。"
                            )
                        } else {
                            tr(
                                lang.value,
                                "🌐 Đang hiển thị tự động theo ngôn ngữ thiết bị của bạn.",
                                "🌐 Auto-selected based on your device language.",
                                "🌐 已根据您的设备语言自动显示。"
                            )
                        }
                        Text(langHint, color = Color(0xFF64748B), style = MaterialTheme.typography.bodySmall)
                        OutlinedTextField(
                            value = serverUrl.value,
                            onValueChange = { onServerUrlChanged(serverUrl, it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { ServerUrlLabel() },
                            singleLine = true
                        )
                        // The token field is read-only while locked. It shows plain text only when
                        // it is unlocked and showToken is on; a locked token is always masked,
                        // whatever showToken holds.
                        OutlinedTextField(
                            value = token.value,
                            onValueChange = { onNodeTokenChanged(tokenSet, token, it) },
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = tokenSet.value,
                            label = { TokenLabel(tokenSet, lang)() },
                            visualTransformation = if (!tokenSet.value && showToken.value) {
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                            singleLine = true
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Scanning is always available, even with a locked token, since a
                            // valid QR overwrites the stored values.
                            Button(onClick = { launchScanner(scanner, lang) }) {
                                ScanQrButtonLabel(lang)(this)
                            }
                            // While locked, the only choice is to unlock. Once unlocked, the
                            // show/hide and save buttons replace it, and saving a non-blank token
                            // locks it again.
                            if (tokenSet.value) {
                                OutlinedButton(onClick = { unlockToken(tokenSet) }) {
                                    EditLabel(lang)()
                                }
                            } else {
                                OutlinedButton(onClick = { toggleShowToken(showToken) }) {
                                    ShowHideLabel(showToken, lang)()
                                }
                                Button(
                                    onClick = {
                                        saveAndLockConfig(prefs, context, serverUrl, token, tokenSet, showToken, lang, msg)
                                    }
                                ) {
                                    SaveLabel(lang)()
                                }
                            }
                            // Ping uses the current field values for URL and token, which may not
                            // be saved to prefs yet.
                            OutlinedButton(
                                onClick = {
                                    startPing(
                                        scope, lang, msg, context, prefs, deviceInfo,
                                        appVersionName, serverUrl, token, uiState
                                    )
                                }
                            ) {
                                PingButtonContent()
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                tr(
                                    lang.value,
                                    "Tự khởi động sau khi mở lại máy",
                                    "Auto-start after reboot",
                                    "开机自动启动服务"
                                )
                            )
                            // Toggling saves the auto-start setting to prefs at once through
                            // onAutoStartChanged.
                            Switch(
                                checked = autoStart.value,
                                onCheckedChange = { onAutoStartChanged(prefs, autoStart, it) }
                            )
                        }
                        // Status text from save, QR scan or ping is shown only while non-empty.
                        if (msg.value.length > 0) {
                            Text(msg.value, color = Color(0xFF0F766E))
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            LocalModeCardContent(prefs, context, deviceInfo, lang)
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            // The update check gets the current URL and token fields plus
                            // updateInfo, so it can fill the update card shown on tab 0.
                            UpdateCardContent(
                                appVersionName, scope, appVersionCode, lang, updateCheckMsg,
                                serverUrl, token, updateInfo, context
                            )(this)
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            AboutCardContent(appVersionName, context, lang)(this)
                        }
                    }
                }

                else -> {}
            }
        }
    }
}

/**
 * Opens the ZXing scanner with a prompt in the current language. The scanned result comes back
 * through the callback registered with rememberLauncherForActivityResult, not from this function.
 */
private fun launchScanner(
    launcher: ActivityResultLauncher<ScanOptions>,
    lang: MutableState<String>
) {
    // A fresh ScanOptions per launch, so the prompt always follows the language selected at that
    // moment.
    val options = ScanOptions()
    options.setPrompt(
        tr(
            lang.value,
            "Quét mã QR từ trang Portal/Admin",
            "Scan QR from Portal/Admin",
            "扫描网页端二维码"
        )
    )
    options.setBeepEnabled(true)
    // Leaving orientation unlocked lets the scanner screen rotate with the device.
    options.setOrientationLocked(false)
    launcher.launch(options)
}

    // Saves both SIM slots locally, locks the editors and syncs them to the server.
    private fun launchSync(
        prefs: NodePrefs,
        scope: CoroutineScope,
        simA: MutableState<SimSlotConfig>,
        simB: MutableState<SimSlotConfig>,
        hasLocal: MutableState<Boolean>,
        syncing: MutableState<Boolean>,
        syncOk: MutableState<Boolean>,
        lang: MutableState<String>,
        syncMessage: MutableState<String>,
        context: Context,
        appVersionName: String,
        uiState: State<NodeUiState>
    ) {
        // Both slots are written to prefs before the network call, so the config survives even if
        // the sync fails.
        prefs.saveSimConfig(simA.value)
        prefs.saveSimConfig(simB.value)
        // Marking the config as saved locally locks both editors and disables the sync button in
        // the same recomposition, which blocks a second sync while this one runs.
        hasLocal.value = true
        syncing.value = true
        syncOk.value = true
        syncMessage.value = tr(
            lang.value,
            "Đang đồng bộ lên máy chủ...",
            "Syncing to server...",
            "正在同步..."
        )
        // The network work runs in a coroutine on the given scope. SyncSimConfigAction receives
        // the syncing, syncOk and syncMessage holders, so its outcome can reach the UI.
        scope.launch {
            SyncSimConfigAction(context, prefs, appVersionName, lang, uiState, syncing, syncOk, syncMessage).run()
        }
    }

    // Accepts either a JSON payload {"u": serverUrl, "t": token} or a bare "spn_" token.
    private fun onQrResult(
        result: ScanIntentResult,
        prefs: NodePrefs,
        context: Context,
        scope: CoroutineScope,
        serverUrl: MutableState<String>,
        token: MutableState<String>,
        tokenSet: MutableState<Boolean>,
        showToken: MutableState<Boolean>,
        lang: MutableState<String>,
        msg: MutableState<String>,
        appVersionName: String,
        deviceInfo: DeviceIdentityInfo,
        uiState: State<NodeUiState>
    ) {
        // A cancelled scan gives null contents, which becomes an empty string and is ignored
        // without any message.
        val raw = result.contents?.trim() ?: ""
        if (raw.length == 0) {
            return
        }
        // JSONObject throws on any text that is not a JSON object, so a bare token lands in
        // onFailure. A valid JSON object with a blank or missing "t" changes nothing and shows no
        // message.
        runCatching {
            val json = JSONObject(raw)
            // A missing or empty "u" keeps the URL already in the field. For example, {"t":"abc"}
            // updates only the token and reuses the current URL.
            val url = json.optString("u", "").ifEmpty { serverUrl.value }
            val scannedToken = json.optString("t", "")
            // When the token is present, state and prefs are updated together and the token is
            // locked and hidden, as after a manual save.
            if (!scannedToken.isBlank()) {
                serverUrl.value = url
                token.value = scannedToken
                prefs.serverUrl = url
                prefs.nodeToken = scannedToken
                tokenSet.value = true
                showToken.value = false
                msg.value = tr(
                    lang.value,
                    "✓ Đã quét QR & lưu cấu hình thành công!",
                    "✓ QR scanned & saved!",
                    "✓ 扫码保存成功！"
                )
                Toast.makeText(context, msg.value, Toast.LENGTH_SHORT).show()
                scope.launch {
                    scanHeartbeat(url, scannedToken, appVersionName, prefs, deviceInfo, lang, uiState)
                }
            }
        }.onFailure {
            // Only text that is not a JSON object reaches this branch. A value starting with
            // "spn_" is stored as the token alone, the server URL is left as it is, and no
            // follow-up sync is started.
            if (raw.startsWith("spn_")) {
                token.value = raw
                prefs.nodeToken = raw
                tokenSet.value = true
                showToken.value = false
                msg.value = tr(
                    lang.value,
                    "✓ Đã quét QR Token & lưu thành công!",
                    "✓ QR Token saved!",
                    "✓ 令牌已保存！"
                )
                Toast.makeText(context, msg.value, Toast.LENGTH_SHORT).show()
            } else {
                // Any other text is rejected with a message only; no stored value changes.
                msg.value = tr(
                    lang.value,
                    "Mã QR không đúng định dạng SimPort.",
                    "Invalid SimPort QR code.",
                    "无效的 SimPort 二维码。"
                )
            }
        }
    }

    /**
     * Writes URL and token to prefs even when the token is blank. Only a non-blank token locks the
     * field and hides it, and the confirmation message and toast appear in both cases.
     */
    private fun saveAndLockConfig(
        prefs: NodePrefs,
        context: Context,
        serverUrl: MutableState<String>,
        token: MutableState<String>,
        tokenSet: MutableState<Boolean>,
        showToken: MutableState<Boolean>,
        lang: MutableState<String>,
        msg: MutableState<String>
    ) {
        // Both values are saved as typed, with no trimming or URL check here.
        prefs.serverUrl = serverUrl.value
        prefs.nodeToken = token.value
        // A blank token leaves the field unlocked, so the user can still enter one.
        if (!token.value.isBlank()) {
            tokenSet.value = true
            showToken.value = false
        }
        msg.value = tr(
            lang.value,
            "✓ Đã lưu & khóa cấu hình!",
            "✓ Saved & Locked!",
            "✓ 已保存并锁定！"
        )
        Toast.makeText(context, msg.value, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a progress message at once, then runs PingNodeAction in a coroutine. The result is
     * reported through the same msg holder, which replaces this text.
     */
    private fun startPing(
        scope: CoroutineScope,
        lang: MutableState<String>,
        msg: MutableState<String>,
        context: Context,
        prefs: NodePrefs,
        deviceInfo: DeviceIdentityInfo,
        appVersionName: String,
        serverUrl: MutableState<String>,
        token: MutableState<String>,
        uiState: State<NodeUiState>
    ) {
        msg.value = tr(
            lang.value,
            "Đang kiểm tra kết nối...",
            "Pinging...",
            "正在测试连接..."
        )
        // PingNodeAction receives the current URL and token states rather than the stored prefs, so
        // unsaved edits are tested.
        scope.launch {
            PingNodeAction(context, prefs, deviceInfo, appVersionName, serverUrl, token, lang, uiState, msg).execute()
        }
    }

    /**
     * Replaces the whole slot config for the first SIM editor; nothing is saved until launchSync.
     */
    private fun updateSimConfig(state: androidx.compose.runtime.MutableState<SimSlotConfig>, config: SimSlotConfig) {
        state.value = config
    }

    /**
     * Updates only the on-screen URL; prefs change on save or QR scan.
     */
    private fun onServerUrlChanged(state: androidx.compose.runtime.MutableState<String>, value: String) {
        state.value = value
    }

    // The token can only be edited while it is not locked.
    private fun onNodeTokenChanged(locked: androidx.compose.runtime.MutableState<Boolean>, token: androidx.compose.runtime.MutableState<String>, value: String) {
        // Extra guard next to the field's readOnly flag, so a locked token is never changed by
        // input events.
        if (!locked.value) {
            token.value = value
        }
    }

    /**
     * Adds one lazy row per entry, in list order, to the LazyColumn's scope.
     */
    private fun addLogItems(list: List<vn.ap.simport.node.data.SmsLogEntry>, lazy: LazyListScope) {
        lazy.items(list) { entry -> Card(modifier = Modifier.fillMaxWidth()) { LogCard(entry)(this) } }
    }

    /**
     * Sets the lock flag to false, which unlocks the token field. The token value itself is kept,
     * so the user can edit it rather than retype it.
     */
    private fun unlockToken(state: androidx.compose.runtime.MutableState<Boolean>) {
        state.value = false
    }

    /**
     * Keeps the field state and the saved keywords in step on every change, with no debounce.
     */
    private fun onFilterChanged(value: String, prefs: vn.ap.simport.node.data.NodePrefs, state: androidx.compose.runtime.MutableState<String>) {
        state.value = value
        prefs.filterKeywords = value
    }

    /**
     * Goes through NodeRuntimeState's clearLogs rather than the local uiState, which the logs tab
     * then reads.
     */
    private fun clearLogs() {
        NodeRuntimeState.clearLogs()
    }

    /**
     * Replaces the whole slot config for the second SIM editor, in the same way as updateSimConfig
     * for the first.
     */
    private fun setSimSlotConfig(state: androidx.compose.runtime.MutableState<SimSlotConfig>, config: SimSlotConfig) {
        state.value = config
    }

    /**
     * Updates the switch state and saves the choice in one step, so the setting is already stored
     * when the switch moves.
     */
    private fun onAutoStartChanged(prefs: vn.ap.simport.node.data.NodePrefs, state: androidx.compose.runtime.MutableState<Boolean>, enabled: Boolean) {
        state.value = enabled
        prefs.autoStartOnBoot = enabled
    }

    /**
     * Flips the show-token flag; it only affects the field while the token is unlocked.
     */
    private fun toggleShowToken(state: androidx.compose.runtime.MutableState<Boolean>) {
        state.value = !state.value
    }
