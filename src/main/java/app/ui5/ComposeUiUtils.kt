package app.ui5

import android.content.ComponentName
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.sync.SyncDevice
import app.ui3.DeviceListLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ime.Language
import app.ime.LanguageEngine

object ComposeUiUtils {
    /**
     * Registers the keyboard subtype of [language] (extra value `lang=<code>`) for the input
     * method [ime], so the system's switcher shows it.
     */
    fun registerInputSubtype(context: Context, ime: ComponentName, language: Language) {
        val subtype = InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale(localeOf(language))
            .setSubtypeMode("keyboard")
            .setSubtypeExtraValue("lang=${language.code}")
            .setIsAuxiliary(false)
            .build()
        context.getSystemService(InputMethodManager::class.java)
            ?.setAdditionalInputMethodSubtypes(ime.flattenToShortString(), arrayOf(subtype))
    }

    private fun localeOf(language: Language): String = when (language) {
        Language.ZH -> "zh_CN"
        Language.MVF -> "mn_CN"
        Language.LATIN -> "en_US"
        Language.BO -> "bo_CN"
        Language.UG -> "ug_CN"
        Language.KK_ARAB -> "kk_CN"
        Language.MN_CYRL -> "mn_MN"
    }

    /** Loads the device list again (see [DeviceListLoader]). */
    fun reloadDevices(
        scope: CoroutineScope,
        error: MutableState<String?>,
        repository: LanguageEngine,
        devices: MutableState<List<SyncDevice>>,
        loaded: MutableState<Boolean>,
        context: Context,
    ) {
        scope.launch { DeviceListLoader(error, repository, devices, loaded, context)(this) }
    }

    /** Frame of the key effects page (ActionKind.KEY_EFFECTS); its content comes with that page. */
    @JvmStatic
    @Composable
    fun setupGraph(graph: LanguageEngine) {
    }

    /** The cloud sync page (ActionKind.SYNC). */
    @JvmStatic
    @Composable
    fun setupLoginGraph(graph: LanguageEngine, onAccount: () -> Unit) {
        app.ui3.SyncPage(graph, onAccount)
    }
}
