/*
 * Draws the app update card inside a column scope: a title that includes the version name, a check
 * button, a status line, and a row holding the download/install and open buttons. The row appears
 * only when updateInfoOf returns info whose apkUrl is not empty. The holders lang, updateCheckMsg,
 * url, token and updateInfo are shared by drawing and clicking. Click handlers set the status text
 * through setUpdateCheckMsg and start CheckUpdateTask or DownloadInstallTask on scope. Later
 * passes read the holders back. Every U(...) call is closed by p(false), and each node opened with
 * Y() is closed by p(true).
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.net.Uri

import d0.a2_2
import d0.a3_2
import d0.f3_2
import d0.g3_2

import g0.c1_2
import g0.n1_2
import g0.r2_2
import g0.v0_2

import l5.f_2

import r.b1_2
import r.r_2
import r.s_2

import s0.a_2
import s0.o_2

import vn.ap.simport.node.data.AppUpdateInfo

/** Content of the app update card: title, check button, status message and download / open buttons. */
internal class UpdateCardContent(
    private val appVersionName: String,
    private val scope: v5.v_2,
    private val appVersionCode: Int,
    private val lang: c1_2,
    private val updateCheckMsg: c1_2,
    private val url: c1_2,
    private val token: c1_2,
    private val updateInfo: c1_2,
    private val context: Context,
) : f_2 {
    /**
     * Casts the three untyped arguments and delegates to the typed invoke; a caller passing other
     * types gets a ClassCastException instead of a silent no-op.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        invoke(scopeArg as s_2, composerArg as g0.m_2, (changedArg as Number).toInt())
        return z4.m_2.a
    }

    fun invoke(columnScope: s_2, composer: g0.m_2, changed: Int) {
        // The early exit is possible only when bit 4 of changed is set and bit 0 is clear; for
        // example, 16 and 17 gives 16, so it may skip, while 17 and 17 gives 17, so it never does.
        // Even then it returns only if composerImpl.B() is true, after calling P().
        if ((changed and 17) == 16) {
            val composerImpl = composer as g0.q_2
            if (composerImpl.B()) {
                composerImpl.P()
                return
            }
        }
        val modifier = s0.l_2.a
        val paddedModifier: o_2 = androidx.compose.foundation.layout.b_2.f(modifier, 14f)
        val spacing = r.f_2(8f)
        // The constructor properties are copied into locals so that the click lambdas built below
        // capture these values directly.
        val versionName = appVersionName
        val coroutineScope = scope
        val versionCode = appVersionCode
        val langState = lang
        val checkMsgState = updateCheckMsg
        val urlState = url
        val tokenState = token
        val updateInfoState = updateInfo
        val ctx = context

        // The column uses 8f spacing and the 14f padded modifier; the inner row below repeats the
        // same sequence of Y, then l or h0 chosen by O, then the four writes, with its own policy
        // and the plain modifier.
        val measurePolicy: r_2 = r.q_2.a(spacing, composer, 6)
        val composerImpl = composer as g0.q_2
        val keyHash = composerImpl.P
        val localMap: n1_2 = composerImpl.m()
        val materialized: o_2 = a_2.c(composer, paddedModifier)
        val nodeFactory = r1.j_2.b

        composerImpl.Y()

        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.h0()
        }
        val setPolicy = r1.j_2.f
        g0.d_2.O(composer, measurePolicy, setPolicy)

        val setLocalMap = r1.j_2.e
        g0.d_2.O(composer, localMap, setLocalMap)
        val setKeyHash = r1.j_2.g
        // The key hash is written only when O is set or the value read from K() differs from it,
        // so an unchanged hash is not rewritten.
        if (composerImpl.O || composerImpl.K() != keyHash) {
            a0.e_2.q(keyHash, composerImpl, keyHash, setKeyHash)
        }
        val setModifier = r1.j_2.d
        g0.d_2.O(composer, materialized, setModifier)

        // The version is embedded in all three title texts; for example, versionName "1.4.2" gives
        // "App Update (v1.4.2)" in English.
        a3_2.b(
            tr(langOf(langState), "Cập nhật ứng dụng (v$versionName)", "App Update (v$versionName)", "应用更新 (v$versionName)"),
            null, 0L, 0L, f2.k_2.h, 0L, 0L, 0, false, 0, 0, null, composer, 196608, 0, 131038,
        )

        composerImpl.U(-180843783)
        // Boolean `or` does not short-circuit, so h, d and f each run on every pass even when an
        // earlier one already reported true.
        val checkChanged = composerImpl.h(coroutineScope) or composerImpl.d(versionCode) or composerImpl.f(versionName)
        var checkAction: Any? = composerImpl.K()
        val empty: v0_2 = g0.l_2.a
        // A new click lambda is built and stored with e0 only when an input changed or the value
        // read back is the g0.l_2.a sentinel; otherwise the stored lambda is reused.
        if (checkChanged || checkAction === empty) {
            checkAction = l5.a_2 {
                onCheckClick(coroutineScope, langState, checkMsgState, versionCode, versionName, urlState, tokenState, updateInfoState)
            }
            composerImpl.e0(checkAction)
        }
        composerImpl.p(false)
        a2_2.d(
            checkAction as l5.a_2, null, false, null,
            null, null, null,
            o0.f_2.b(-1297123519, CheckUpdateButtonContent(langState), composer),
            composer, 805306368, 510,
        )

        composerImpl.U(-180809168)
        // An empty status string draws no Text at all, so the card shrinks until a handler sets a
        // message.
        if (updateCheckMsgOf(checkMsgState).length > 0) {
            val message = updateCheckMsgOf(checkMsgState)
            val typography: r2_2 = g3_2.a
            a3_2.b(message, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, (composerImpl.k(typography) as f3_2).l, composer, 0, 0, 65534)
        }
        composerImpl.p(false)

        composerImpl.U(-180800470)
        // The buttons need both a non-null info and a non-empty apkUrl; the `!!` relies on the
        // null check just above it.
        if (updateInfoOf(updateInfoState) != null) {
            val info: AppUpdateInfo = updateInfoOf(updateInfoState)!!
            if (info.apkUrl.length > 0) {
                val rowPolicy: r.c1_2 = b1_2.b(r.f_2(8f), s0.b_2.m, composer, 6)
                val rowKeyHash = composerImpl.P
                val rowLocalMap: n1_2 = composerImpl.m()
                val rowModifier: o_2 = a_2.c(composer, modifier)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.h0()
                }
                g0.d_2.O(composer, rowPolicy, setPolicy)
                g0.d_2.O(composer, rowLocalMap, setLocalMap)
                if (composerImpl.O || composerImpl.K() != rowKeyHash) {
                    a0.e_2.q(rowKeyHash, composerImpl, rowKeyHash, setKeyHash)
                }
                g0.d_2.O(composer, rowModifier, setModifier)

                composerImpl.U(1073073839)
                // The install lambda is rebuilt only when ctx or coroutineScope changes; the
                // holders it receives are the same objects on every pass.
                val installChanged = composerImpl.h(ctx) or composerImpl.h(coroutineScope)
                var installAction: Any? = composerImpl.K()
                if (installChanged || installAction === empty) {
                    installAction = l5.a_2 {
                        onInstallClick(ctx, coroutineScope, updateInfoState, langState, checkMsgState, urlState, tokenState)
                    }
                    composerImpl.e0(installAction)
                }
                composerImpl.p(false)
                a2_2.b(
                    installAction as l5.a_2, null, false, null,
                    null, null, null, null,
                    o0.f_2.b(1547615757, DownloadInstallButtonContent(langState, updateInfoState), composer),
                    composer, 805306368, 510,
                )

                composerImpl.U(1073198887)
                // The open lambda depends only on ctx, because it reads updateInfo at click time.
                val openChanged = composerImpl.h(ctx)
                var openAction: Any? = composerImpl.K()
                if (openChanged || openAction === empty) {
                    openAction = l5.a_2 { onOpenApkUrlClick(ctx, updateInfoState) }
                    composerImpl.e0(openAction)
                }
                composerImpl.p(false)
                a2_2.d(
                    openAction as l5.a_2, null, false, null,
                    null, null, null,
                    o0.f_2.b(2097395531, OpenApkUrlButtonContent(langState), composer),
                    composer, 805306368, 510,
                )
                composerImpl.p(true)
            }
        }
        composerImpl.p(false)

        composerImpl.p(true)
    }

    /**
     * The status text is set to the localized "Checking..." message before the task is launched,
     * so it shows at once. CheckUpdateTask receives the version code and name plus the url, token,
     * lang, updateInfo and updateCheckMsg holders, and is started on scope through v5.x_2.r with 3
     * as the last argument.
     */
    private fun onCheckClick(
        scope: v5.v_2,
        lang: c1_2,
        updateCheckMsg: c1_2,
        appVersionCode: Int,
        appVersionName: String,
        url: c1_2,
        token: c1_2,
        updateInfo: c1_2,
    ) {
        setUpdateCheckMsg(updateCheckMsg, tr(langOf(lang), "Đang kiểm tra...", "Checking...", "正在检查..."))
        v5.x_2.r(
            scope, null, null,
            CheckUpdateTask(appVersionCode, appVersionName, url, token, lang, updateInfo, updateCheckMsg, null), 3,
        )
    }

    /**
     * The `!!` requires updateInfo to be non-null when clicked; the button is only drawn when it
     * was non-null during drawing.
     */
    private fun onInstallClick(
        context: Context,
        scope: v5.v_2,
        updateInfo: c1_2,
        lang: c1_2,
        updateCheckMsg: c1_2,
        url: c1_2,
        token: c1_2,
    ) {
        val info: AppUpdateInfo = updateInfoOf(updateInfo)!!
        // Without the install-unknown-apps permission, the handler only sets a localized
        // instruction and opens the per-package settings screen. FLAG_ACTIVITY_NEW_TASK is added
        // because context may not be an Activity. runCatching swallows a failed launch. The early
        // return means nothing is downloaded, and the user must tap again after granting.
        if (!context.packageManager.canRequestPackageInstalls()) {
            setUpdateCheckMsg(
                updateCheckMsg,
                tr(
                    langOf(lang),
                    "Vui lòng bật quyền 'Cho phép cài đặt ứng dụng không xác định' cho SimPort Node rồi bấm Tải & Cài đặt lại.",
                    "Please enable 'Install unknown apps' permission for SimPort Node, then tap Download & Install again.",
                    "请先授予 SimPort Node 安装未知应用权限，然后重试。",
                ),
            )
            runCatching {
                context.startActivity(
                    Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            return
        }
        // With permission, the status becomes the downloading message before DownloadInstallTask
        // starts, so the user sees progress right away.
        setUpdateCheckMsg(
            updateCheckMsg,
            tr(langOf(lang), "Đang tải & xác thực SHA-256...", "Downloading & verifying SHA-256...", "正在下载并校验 SHA-256..."),
        )
        v5.x_2.r(scope, null, null, DownloadInstallTask(context, info, url, token, lang, updateCheckMsg, null), 3)
    }

    /**
     * All of this, including the `!!`, runs inside runCatching, so missing info, a bad URI or no
     * viewer app ends silently with nothing opened.
     */
    private fun onOpenApkUrlClick(context: Context, updateInfo: c1_2) {
        runCatching {
            val info: AppUpdateInfo = updateInfoOf(updateInfo)!!
            val uri = Uri.parse(info.apkUrl)
            context.startActivity(Intent("android.intent.action.VIEW", uri))
        }
    }
}
