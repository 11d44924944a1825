/*
 * Builds the appearance page's keyboard-style card and a small directory helper. The card is one
 * Surface made selectable as a radio button, with the selection shown three ways: a thicker
 * primary-colored border, which theme the preview uses, and a trailing check.
 */
package ime.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.compose.BackupSpacing
import app.compose.themePicker
import app.ui.AppText
import ime.bar.KeyboardStyle

/** Cards of the appearance page. */
object EntryFactory {
    /** Creates each of [dirs] that is missing. */
    fun prepareDirs(vararg dirs: java.io.File) {
        // mkdirs also creates any missing parent directories, and a directory that already exists
        // is left as it is.
        dirs.forEach { it.mkdirs() }
    }

    /**
     * A keyboard style's card: its preview (the light theme while selected, the dark one
     * otherwise), its name and, while selected, a check. [enabled] lets it take clicks.
     */
    @Composable
    fun keyboardStyleCard(style: KeyboardStyle, selected: Boolean, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
        // With selectable and Role.RadioButton, accessibility services announce the card as a
        // radio option. When enabled is false the card ignores clicks but still shows its selected
        // state.
        Surface(
            modifier = modifier.selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(
                if (selected) 2.dp else 1.dp,
                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
            ),
        ) {
            Column(Modifier.padding(BackupSpacing.itemSpacing)) {
                val theme = if (selected) style.light else style.dark
                // The preview has a fixed height of 44 dp, so every card in a row keeps the same
                // preview size.
                themePicker(theme, Modifier.height(44.dp))
                Spacer(Modifier.height(BackupSpacing.itemSpacing))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // weight(1f) gives the label all the width the check does not use, which keeps
                    // the check at the trailing edge.
                    AppText(stringResource(style.labelRes), modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
                    if (selected) {
                        // The icon has a null content description because the selectable semantics
                        // already report the selection.
                        Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}
