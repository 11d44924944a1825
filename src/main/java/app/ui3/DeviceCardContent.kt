/*
 * Lays out one device card as a full-width, padded column: a header slot supplied by the caller,
 * an animated title and subtitle, then either a badge row or an action button. Everything it shows
 * comes from its parameters, it keeps no state of its own, and only [onAction] reports back to the
 * caller.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.AnimatedText
import app.compose.BackupSpacing
import app.compose.PaperSemanticColors
import app.util.badgeIcon
import app.widgets.ActionButton

/**
 * The ColumnScope receiver means it can be called only inside a Column, and its own Column nests
 * within the caller's. The badge takes its tint from [colors].accent rather than from the Material
 * color scheme.
 */
@Composable
internal fun ColumnScope.DeviceCard2(
    header: @Composable () -> Unit,
    title: String,
    subtitle: String,
    highlighted: Boolean,
    showAction: Boolean,
    actionLabel: String,
    onAction: () -> Unit,
    colors: PaperSemanticColors
) {
    // spacedBy puts BackupSpacing.Small only between children that are actually emitted, so a card
    // with neither badge nor button has no trailing gap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BackupSpacing.Medium),
        verticalArrangement = Arrangement.spacedBy(BackupSpacing.Small)
    ) {
        header()
        // Title and subtitle pass different durationMillis values, 220 and 260, so change both if
        // the two should stay in step.
        AnimatedText(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            durationMillis = 220
        )
        AnimatedText(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            durationMillis = 260
        )
        // A highlighted card shows a badge; otherwise an optional action button
        if (highlighted) {
            // When highlighted is true, showAction is ignored, so the button is not drawn even if
            // showAction is also true.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a null contentDescription, accessibility services skip the icon, and the
                // label next to it carries the meaning.
                Icon(
                    imageVector = badgeIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.accent
                )
                // Puts 6 dp between the 18 dp icon and the label.
                Spacer(Modifier.width(6.dp))
                AnimatedText(
                    text = stringResource(2131427890),
                    color = colors.accent,
                    style = MaterialTheme.typography.labelLarge,
                    durationMillis = 120
                )
            }
        } else if (showAction) {
            // Fills the card width and passes onAction straight through, with nothing here to
            // disable it or absorb repeated taps.
            ActionButton(
                text = actionLabel,
                onClick = onAction,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
