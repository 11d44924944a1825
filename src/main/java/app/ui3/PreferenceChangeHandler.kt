package app.ui3

import android.content.Context
import ime.session.ImeComponents
import app.ime.BackupItem
import app.ime.HapticStrength
import app.ime.LanguageEngine
import app.ui5.ComposeUiUtils
import kotlinx.coroutines.launch

class PreferenceChangeHandler(
    val settings: LanguageEngine,
    val context: Context,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val strength = p1 as HapticStrength
                val store = settings.settings
                // The strength is stored as the constant's name, so renaming a HapticStrength
                // constant changes the written value. apply() returns without waiting for the disk
                // write.
                store.prefs.edit().putString("haptic_strength", strength.name).apply()
                ComposeUiUtils.vibrate(context, strength)
                return Unit
            }
            else -> {
                val savedItem = p1 as BackupItem
                settings.settings.saveKeyboard(savedItem)
                val imeComponent = ImeComponents.getImeComponent(context)
                val language = savedItem.language
                ComposeUiUtils.registerInputSubtype(context, imeComponent, language)
                // Waiting for the pack is launched on settings.scope only for an enabled language,
                // and only after the item is saved and its subtype registered.
                if (language.code !in settings.settings.disabledLanguageCodes()) {
                    settings.scope.launch { shortcutSyncCoroutine(settings, savedItem) }
                }
                return Unit
            }
        }
    }
}
