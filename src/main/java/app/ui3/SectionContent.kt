package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.themePicker
import ime.bar.KeyboardStyle

/**
 * Shows the themes of a keyboard style: kind 0 stacks both in a column, kind 1 shows the light
 * theme and any other kind, negatives included, the dark one.
 */
@Composable
fun SectionContent(model: KeyboardStyle, kind: Int) {
    when (kind) {
        0 -> Column {
            // Both pickers in the column get the same 32 height.
            themePicker(model.light, Modifier.height(32.dp))
            themePicker(model.dark, Modifier.height(32.dp))
        }
        1 -> themePicker(model.light)
        else -> themePicker(model.dark)
    }
}
