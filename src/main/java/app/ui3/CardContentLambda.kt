/*
 * Wraps a composable content block in a start-aligned Column that serves as a card body, with the
 * layout chosen by kind. Kinds 0 and 1 build the same column with only vertical card padding. Any
 * other kind fills the available width and applies the full card padding on all sides.
 */
package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.BackupSpacing

class CardContentLambda(val content: @Composable () -> Unit, val kind: Int) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        when (kind) {
            0 -> {
                val modifier = Modifier.padding(vertical = BackupSpacing.cardVerticalPadding)
                Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                    content()
                }
            }
            1 -> {
                val modifier = Modifier.padding(vertical = BackupSpacing.cardVerticalPadding)
                Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                    content()
                }
            }
            else -> {
                // For example, kind 2 lands here, so the column stretches to full width before the
                // padding is applied.
                val modifier = Modifier.fillMaxWidth(1.0f).padding(BackupSpacing.cardPadding)
                Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                    content()
                }
            }
        }
    }
}
