/*
 * Lays out one SMS log entry as three lines of text: a bold header, the message body and a grey
 * line with the time.
 */
package vn.ap.simport.node

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import vn.ap.simport.node.data.SmsLogEntry
import java.util.Locale

class LogCard(private val log: SmsLogEntry) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Direction is uppercased with Locale.ROOT, so the header does not change with the
            // device locale; for example, "outbound" on SIM 1 gives "[OUTBOUND · SIM 1] …". Only
            // the status "failed" turns the header red, and every other status shows in teal.
            Text(
                "[${log.direction.uppercase(Locale.ROOT)} · SIM ${log.simSlot}] ${log.phone} — ${log.status}",
                color = if (log.status == "failed") Color(0xFFDC2626) else Color(0xFF0F766E),
                fontWeight = FontWeight.Bold
            )
            // Long message bodies are cut off after two lines.
            Text(log.content, maxLines = 2)
            // The detail is added after " · " only when it is non-null and not blank, so an empty
            // detail leaves displayTime alone.
            Text(
                log.displayTime + (if (!log.detail.isNullOrBlank()) " · ${log.detail}" else ""),
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
