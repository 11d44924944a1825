/*
 * Draws a full-width row at least 46.dp tall. When expanded it shows an avatar with a one-line
 * title; otherwise it shows grey placeholder shapes in a similar layout. Both branches put a 10.dp
 * gap after the leading circle and give the trailing element weight 1f so it takes the remaining
 * width. SectionDivider is called in both states but receives true only when showDivider and
 * expanded are both set.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun TitledRow(
    expanded: Boolean,
    title: String?,
    showDivider: Boolean,
    dividerColor: Color
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 46.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (expanded) {
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                AvatarContent()
            }

            Spacer(modifier = Modifier.width(10.dp))

            // A null title renders as an empty string, so the avatar, gap and weighted slot stay
            // in place.
            renderText(
                text = title.orEmpty(),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                maxWidth = 90.dp,
                maxLines = 1,
            )
        } else {
            // Placeholder shapes while there is no title to show
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape)
            )

            Spacer(modifier = Modifier.width(10.dp))

            // The placeholder bar stops 24.dp short of the end and is 9.dp tall with 4.dp corners.
            // The 26.dp circle before it stands in for the avatar surface.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 24.dp)
                    .height(9.dp)
                    .background(MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(4.dp))
            )
        }

        SectionDivider(showDivider && expanded, dividerColor)
    }
}
