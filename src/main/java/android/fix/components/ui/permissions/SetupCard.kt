/*
 * Draws a full-width tappable card whose background, status label and label colour all follow the
 * single granted flag, so the caller restyles it just by passing a new value; the card keeps no
 * state of its own.
 */
package android.fix.components.ui.permissions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One permission on the start screen: its name, why it is needed and whether it is granted; a tap asks for it. */
@Composable
fun SetupCard(title: String, desc: String, granted: Boolean, onClick: () -> Unit) {
    // The whole card is the tap target, and onClick is passed straight through, so a tap never
    // changes granted here.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (granted) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the width left after the spacer and status label,
            // so a long description wraps instead of pushing the label off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(desc, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.width(12.dp))
            // Granted uses the primary colour and not granted uses the error colour, matching the
            // background choice above.
            Text(if (granted) "已授权" else "未授权", color = if (granted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
        }
    }
}
