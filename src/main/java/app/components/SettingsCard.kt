package app.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.compose.Dimens

/**
 * A card of the home page that opens a page on a click: outlined when [highlighted], with a badge
 * counting [badgeCount] when it is above 0, its content padded by [contentPadding].
 */
@Composable
fun SettingsCard(
    highlighted: Boolean,
    onClick: () -> Unit,
    badgeCount: Int,
    contentPadding: PaddingValues,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        border = if (highlighted) BorderStroke(Dimens.borderWidth, MaterialTheme.colorScheme.primary) else null,
    ) {
        BadgedBox(badge = { if (badgeCount > 0) Badge { Text("$badgeCount") } }) {
            Column(Modifier.fillMaxWidth().padding(contentPadding), content = content)
        }
    }
}
