package app.status

import android.content.Context
import app.ime.Language
import app.keyboard.util.AppUtils

/**
 * The keyboard's status on the home page: whether the system has it enabled and selected, the
 * language it types in ([primary]) and the next language switched on ([secondary], null when there
 * is none).
 */
data class ImeStatus(val enabled: Boolean, val selected: Boolean, val primary: Language, val secondary: Language?) {
    companion object {
        fun create(context: Context, primaryCode: String, secondaryCode: String?): ImeStatus = ImeStatus(
            AppUtils.isImeEnabled(context),
            AppUtils.isImeSelected(context),
            Language.findLanguageByCode(primaryCode) ?: Language.ZH,
            secondaryCode?.let { Language.findLanguageByCode(it) },
        )
    }
}
