/*
 * Draws the about card: a title, a version caption, a row of three link buttons, and a support
 * email button below the row. Each click lambda is cached and rebuilt only when ctx changes. Each
 * handler starts an Intent through context inside runCatching, so a failed launch does nothing.
 * The website, portal and API links carry langOf's value as a path segment, a query value or a
 * path before a fragment.
 */
package vn.ap.simport.node

import a2.k0_2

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

/** Content of the about card: title, version and the website, portal, API docs and support buttons. */
internal class AboutCardContent(
    private val appVersionName: String,
    private val context: Context,
    private val lang: c1_2,
) : f_2 {
    /**
     * Casts the untyped arguments and delegates to the typed invoke below, returning z4.m_2.a.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        invoke(scopeArg as s_2, composerArg as g0.m_2, (changedArg as Number).toInt())
        return z4.m_2.a
    }

    fun invoke(columnScope: s_2, composer: g0.m_2, changed: Int) {
        // Skipping follows the same rule as the update card: bit 4 set and bit 0 clear in changed,
        // and B() true.
        if ((changed and 17) == 16) {
            val composerImpl = composer as g0.q_2
            if (composerImpl.B()) {
                composerImpl.P()
                return
            }
        }
        val modifier = s0.l_2.a
        val paddedModifier: o_2 = androidx.compose.foundation.layout.b_2.f(modifier, 14f)
        // The column uses 6f spacing, tighter than the 8f used in the button row.
        val spacing = r.f_2(6f)
        val versionName = appVersionName
        val ctx = context
        val langState = lang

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
        if (composerImpl.O || composerImpl.K() != keyHash) {
            a0.e_2.q(keyHash, composerImpl, keyHash, setKeyHash)
        }
        val setModifier = r1.j_2.d
        g0.d_2.O(composer, materialized, setModifier)

        a3_2.b(
            tr(langOf(langState), "Giới thiệu & Tài liệu hỗ trợ", "About & Technical Docs", "关于与技术支持"),
            null, 0L, 0L, f2.k_2.h, 0L, 0L, 0, false, 0, 0, null, composer, 196608, 0, 131038,
        )
        // The caption always shows the raw version name with a "v" prefix; it is not localized.
        val versionLabel = "SimPort Node · v$versionName"
        val typography: r2_2 = g3_2.a
        val captionStyle: k0_2 = (composerImpl.k(typography) as f3_2).l
        // The caption passes a fixed colour and the style read from the typography holder, unlike
        // the title, which passes only f2.k_2.h.
        a3_2.b(
            versionLabel,
            null, z0.l0_2.d(0xFF64748B), 0L, null, 0L, 0L, 0, false, 0, 0,
            captionStyle, composer, 384, 0, 65530,
        )

        // The button row is opened with the same node sequence as the column, but uses the
        // unpadded modifier and 8f spacing.
        val rowPolicy: r.c1_2 = b1_2.b(r.f_2(8f), s0.b_2.m, composer, 6)
        val rowKeyHash = composerImpl.P
        val rowLocalMap: n1_2 = composerImpl.m()
        val rowModifier: o_2 = a_2.c(composer, modifier)
        composerImpl.Y()
        if (composerImpl.O) composerImpl.l(nodeFactory) else composerImpl.h0()
        g0.d_2.O(composer, rowPolicy, setPolicy)
        g0.d_2.O(composer, rowLocalMap, setLocalMap)
        if (composerImpl.O || composerImpl.K() != rowKeyHash) {
            a0.e_2.q(rowKeyHash, composerImpl, rowKeyHash, setKeyHash)
        }
        g0.d_2.O(composer, rowModifier, setModifier)

        // Buttons
        composerImpl.U(1073233538)
        val websiteChanged = composerImpl.h(ctx)
        var websiteAction: Any? = composerImpl.K()
        val empty: v0_2 = g0.l_2.a
        // The g0.l_2.a sentinel check forces a lambda on the first pass even when h(ctx) reports
        // no change.
        if (websiteChanged || websiteAction === empty) {
            websiteAction = l5.a_2 { openWebsite(ctx, langState) }
            composerImpl.e0(websiteAction)
        }
        composerImpl.p(false)
        a2_2.d(
            websiteAction as l5.a_2, null, false, null,
            null, null, null,
            o0.f_2.b(-663991748, OutlinedButtonContent(langState), composer),
            composer, 805306368, 510,
        )

        composerImpl.U(1073243278)
        val portalChanged = composerImpl.h(ctx)
        var portalAction: Any? = composerImpl.K()
        if (portalChanged || portalAction === empty) {
            portalAction = l5.a_2 { openPortal(ctx, langState) }
            composerImpl.e0(portalAction)
        }
        composerImpl.p(false)
        // The portal, API docs and support labels come from shared singleton lambdas with no
        // langState argument, unlike the website label, which receives lang.
        val singletons = `ComposableSingletons$MainActivityKt`.INSTANCE
        a2_2.d(
            portalAction as l5.a_2, null, false, null,
            null, null, null,
            singletons.`getLambda_7$app_release`(),
            composer, 805306368, 510,
        )

        composerImpl.U(1073252422)
        val apiDocsChanged = composerImpl.h(ctx)
        var apiDocsAction: Any? = composerImpl.K()
        if (apiDocsChanged || apiDocsAction === empty) {
            apiDocsAction = l5.a_2 { openApiDocs(ctx, langState) }
            composerImpl.e0(apiDocsAction)
        }
        composerImpl.p(false)
        a2_2.d(
            apiDocsAction as l5.a_2, null, false, null,
            null, null, null,
            singletons.`getLambda_8$app_release`(),
            composer, 805306368, 510,
        )
        // This closes the row, so the support button that follows is laid out in the column
        // beneath the three link buttons.
        composerImpl.p(true)

        composerImpl.U(-180606074)
        val supportChanged = composerImpl.h(ctx)
        var supportAction: Any? = composerImpl.K()
        if (supportChanged || supportAction === empty) {
            supportAction = l5.a_2 { sendSupportEmail(ctx) }
            composerImpl.e0(supportAction)
        }
        composerImpl.p(false)
        a2_2.d(
            supportAction as l5.a_2, null, false, null,
            null, null, null,
            singletons.`getLambda_9$app_release`(),
            composer, 805306368, 510,
        )
        composerImpl.p(true)
    }

    /**
     * The language code is appended as the last path segment; for example, langOf giving "en"
     * yields a URL ending in "/en".
     */
    private fun openWebsite(context: Context, lang: c1_2) {
        runCatching {
            context.startActivity(
                Intent("android.intent.action.VIEW", Uri.parse("https://nodehub.example/" + langOf(lang))),
            )
        }
    }

    /**
     * The language is sent as the lang query value instead, for example "?lang=en".
     */
    private fun openPortal(context: Context, lang: c1_2) {
        runCatching {
            context.startActivity(
                Intent("android.intent.action.VIEW", Uri.parse("https://nodehub.example/portal?lang=" + langOf(lang))),
            )
        }
    }

    /**
     * This uses the same path as the website link plus a "#api" fragment, so the same page opens
     * at that anchor.
     */
    private fun openApiDocs(context: Context, lang: c1_2) {
        runCatching {
            context.startActivity(
                Intent("android.intent.action.VIEW", Uri.parse("https://nodehub.example/" + langOf(lang) + "#api")),
            )
        }
    }

    /**
     * SENDTO with a mailto URI opens only apps that handle mail; if none exists, runCatching
     * swallows the error.
     */
    private fun sendSupportEmail(context: Context) {
        runCatching {
            context.startActivity(Intent("android.intent.action.SENDTO", Uri.parse("mailto:support@nodehub.example")))
        }
    }
}
