package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.BackupSpacing

/**
 * Kinds 0 and 1 give the card vertical padding only. Any other kind fills the width and pads all
 * sides.
 */
class CardContentLambda(val content: ComposableLambda, val kind: Int) : (Any?, Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        when (kind) {
            0 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // Masking with 0x11 keeps bits 0 and 4, and 16 means bit 4 set with bit 0 clear.
                // Only then, and only if the composer allows it, is the group skipped without
                // emitting the Column again.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifier.padding(vertical = BackupSpacing.cardVerticalPadding)
                    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                        // content always gets change flags 0, whatever flags this lambda received.
                        content.invoke(composer, 0)
                    }
                }
                return Unit
            }
            1 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifier.padding(vertical = BackupSpacing.cardVerticalPadding)
                    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                        content.invoke(composer, 0)
                    }
                }
                return Unit
            }
            else -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // fillMaxWidth comes before padding, so the card takes the full incoming width
                    // and the padding sits inside it.
                    val modifier = Modifier.fillMaxWidth(1.0f).padding(BackupSpacing.cardPadding)
                    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
                        content.invoke(composer, 0)
                    }
                }
                return Unit
            }
        }
    }
}
