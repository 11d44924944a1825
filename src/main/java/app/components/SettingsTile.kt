/*
 * A full-width card with a container colour picked from its CardTone, holding the caller's content
 * in a column padded by Dimens' horizontal and vertical paddings.
 */
package app.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.compose.Dimens
import app.theme.CardTone

/** A card of the home page holding one block of content in the colors of its [tone]. */
@Composable
fun SettingsTile(
    modifier: Modifier = Modifier,
    tone: CardTone = CardTone.SURFACE,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Used as an expression, this when must cover every CardTone, so adding a tone needs a new
    // branch here before the code compiles.
    val container = when (tone) {
        CardTone.SURFACE -> MaterialTheme.colorScheme.surfaceContainerLow
        CardTone.PRIMARY -> MaterialTheme.colorScheme.primaryContainer
    }
    // The caller's modifier is chained after fillMaxWidth, so it can add padding or other
    // behaviour but cannot shrink the card below full width.
    Card(
        modifier = Modifier.fillMaxWidth().then(modifier),
        colors = CardDefaults.cardColors(containerColor = container),
    ) {
        Column(Modifier.padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding), content = content)
    }
}
