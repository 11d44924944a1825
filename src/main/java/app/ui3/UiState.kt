package app.ui3

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import app.ime.Language
import app.ime.ui.ActionKind

/**
 * How far the keyboard is set up: enabled in the system, selected as the current input method,
 * and its language pack ready. AppUtils.setupState picks one from the three checks.
 */
sealed interface UiState

data class EnabledNotSelectedState(val currentLanguage: Language) : UiState {
    override fun toString(): String = "EnabledNotSelected(currentLanguage=$currentLanguage)"
}

data class PackPreparingState(val currentLanguage: Language) : UiState {
    override fun toString(): String = "PackPreparing(currentLanguage=$currentLanguage)"
}

/**
 * Takes the next setup step: a disabled keyboard opens the system's input method settings, an
 * enabled one that is not selected opens the input method picker, and any other state opens the
 * keyboards page. A missing settings page is ignored.
 */
fun UiState.launch(context: Context, onOpen: (ActionKind) -> Unit) {
    when (this) {
        is DisabledState ->
            runCatching { context.startActivity(Intent("android.settings.INPUT_METHOD_SETTINGS")) }
        is EnabledNotSelectedState ->
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
        else -> onOpen(ActionKind.KEYBOARDS)
    }
}
