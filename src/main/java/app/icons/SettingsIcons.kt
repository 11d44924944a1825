package app.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icons of settings rows whose art the app does not have (outlined icons that no caller names);
 * each is a placeholder, built once.
 */
object SettingsIcons {
    val numbers: ImageVector by lazy { placeholderIcon("Numbers") }
    val translate: ImageVector by lazy { placeholderIcon("Translate") }
    val offline: ImageVector by lazy { placeholderIcon("Offline") }
    val clipboard: ImageVector by lazy { placeholderIcon("Clipboard") }
    val school: ImageVector by lazy { placeholderIcon("School") }
    val shortText: ImageVector by lazy { placeholderIcon("ShortText") }
    val listItem: ImageVector by lazy { placeholderIcon("SpaceBar") }
    val spellcheck: ImageVector by lazy { placeholderIcon("Spellcheck") }
    val abc: ImageVector by lazy { placeholderIcon("Abc") }
    val latinCorrection: ImageVector by lazy { placeholderIcon("LatinCorrection") }

    /** The transliteration hint row's icon. */
    fun toggleIcon(): ImageVector = translitHint

    private val translitHint: ImageVector by lazy { placeholderIcon("TranslitHint") }
}
