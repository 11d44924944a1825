package app.keyboard.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.Composable
import app.ime.Language
import app.ime.LanguageEngine
import app.ui3.DisabledState
import app.ui3.EnabledNotSelectedState
import app.ui3.PackPreparingState
import app.ui3.ReadyState
import app.ui3.UiState

/**
 * Helpers of the settings app: the keyboard's setup checks and the smart-input page. The rest of
 * this class (byte, file and icon helpers) is still in src/pending/app/keyboard/util/AppUtils.kt.
 */
abstract class AppUtils {
    companion object {
        @JvmStatic
        fun setupState(
            isEnabled: Boolean,
            isSelected: Boolean,
            isPackReady: Boolean,
            currentLanguage: Language,
        ): UiState {
            return if (!isEnabled) {
                DisabledState(currentLanguage)
            } else if (!isSelected) {
                EnabledNotSelectedState(currentLanguage)
            } else if (!isPackReady) {
                PackPreparingState(currentLanguage)
            } else {
                ReadyState(currentLanguage)
            }
        }

        @JvmStatic
        fun stateIndex(state: UiState): Int {
            return when (state) {
                is DisabledState -> 0
                is EnabledNotSelectedState -> 1
                is PackPreparingState -> 2
                is ReadyState -> 3
            }
        }

        @JvmStatic
        fun isImeEnabled(context: Context): Boolean {
            val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
            val enabledInputMethods = inputMethodManager.enabledInputMethodList
            return enabledInputMethods.any { it.packageName == context.packageName }
        }

        @JvmStatic
        fun isImeSelected(context: Context): Boolean {
            val defaultInputMethod = Settings.Secure.getString(context.contentResolver, "default_input_method")
                ?: return false
            val name = ComponentName.unflattenFromString(defaultInputMethod)
            return name?.packageName == context.packageName
        }

        /** Opens [url] in the browser; with no app to open it, nothing happens. */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            runCatching {
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            }
        }

        /** Frame of the smart-input page (ActionKind.SMART_INPUT); its settings come with that page. */
        @JvmStatic
        @Composable
        fun ModelSettingsSection(graph: LanguageEngine) {
        }
    }
}
