/*
 * A tappable Material card that calls onClick when pressed and stacks three children in one
 * column: an icon tinted in the theme's primary colour, the title, and a quieter description line.
 */
package app.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.compose.Dimens
import app.ui.AppText

/** A tappable card of one feature: its icon, title and a line describing it. */
@Composable
fun FeatureCard(icon: ImageVector, title: String, description: String, modifier: Modifier, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = modifier) {
        // The column is padded by Dimens' horizontal and vertical paddings, and titleGap separates
        // each of the three children.
        Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.titleGap)) {
            // With a null contentDescription, accessibility services skip the icon and read the
            // title and description texts instead.
            Icon(icon, contentDescription = null, modifier = Modifier.size(Dimens.iconSize), tint = MaterialTheme.colorScheme.primary)
            AppText(title, style = MaterialTheme.typography.titleSmall)
            AppText(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
