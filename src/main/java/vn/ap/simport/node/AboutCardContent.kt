/*
 * Draws the about card: a title, a version caption, a row of three link buttons, and a support
 * email button below the row. Each
 * handler starts an Intent through context inside runCatching, so a failed launch does nothing.
 * The website, portal and API links carry langOf's value as a path segment, a query value or a
 * path before a fragment.
 */
package vn.ap.simport.node

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the about card: title, version and the website, portal, API docs and support buttons. */
internal class AboutCardContent(
    private val appVersionName: String,
    private val context: Context,
    private val lang: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val versionName = appVersionName
        val ctx = context
        val langState = lang

        // The column uses 6 dp spacing, tighter than the 8 dp used in the button row.
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                tr(langOf(langState), "Giới thiệu & Tài liệu hỗ trợ", "About & Technical Docs", "关于与技术支持"),
                fontWeight = FontWeight.Bold,
            )
            // The caption always shows the raw version name with a "v" prefix; it is not localized.
            val versionLabel = "SimPort Node · v$versionName"
            // The caption passes a fixed colour and the small body style, unlike the title, which
            // passes only a bold weight.
            Text(
                versionLabel,
                color = Color(0xFF64748B),
                style = MaterialTheme.typography.bodySmall,
            )

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Buttons
                OutlinedButton(onClick = { openWebsite(ctx, langState) }) { WebsiteButtonText(langState) }
                // The portal, API docs and support labels are fixed texts with no
                // langState argument, unlike the website label, which receives lang.
                OutlinedButton(onClick = { openPortal(ctx, langState) }) { Text("Portal") }
                OutlinedButton(onClick = { openApiDocs(ctx, langState) }) { Text("API Docs") }
                // This closes the row, so the support button that follows is laid out in the column
                // beneath the three link buttons.
            }
            OutlinedButton(onClick = { sendSupportEmail(ctx) }) { Text("Support") }
        }
    }

    /**
     * The language code is appended as the last path segment; for example, langOf giving "en"
     * yields a URL ending in "/en".
     */
    private fun openWebsite(context: Context, lang: MutableState<String>) {
        runCatching {
            context.startActivity(
                Intent("android.intent.action.VIEW", Uri.parse("https://nodehub.example/" + langOf(lang))),
            )
        }
    }

    /**
     * The language is sent as the lang query value instead, for example "?lang=en".
     */
    private fun openPortal(context: Context, lang: MutableState<String>) {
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
    private fun openApiDocs(context: Context, lang: MutableState<String>) {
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

    private fun langOf(lang: MutableState<String>): String = lang.value
}
