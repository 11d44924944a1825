package app.galretix

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ime.Language

/** The name of the language with [code] (the code itself when unknown), in the primary colour when [selected]. */
@Composable
fun ComposeLanguageLabel(code: String, selected: Boolean) {
    val language = Language.findLanguageByCode(code)
    Text(
        text = if (language != null) stringResource(language.labelRes()) else code,
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge,
        maxLines = 1,
    )
}
