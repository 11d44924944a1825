/*
 * Runs a contact-word import for a language and hands the outcome, success or failure, to
 * ContactImportReporter. Exceptions from the load, including an engine that cannot be opened, are
 * captured in the Result instead of propagating, so the reporter runs whether or not the import
 * failed.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DictionaryInitializer(
    val context: Context,
    val viewModel: LanguageEngine,
    val languageState: State<ImeSettingsSnapshot>,
    val stateFlow: MutableState<Boolean>,
    val languageCode: String,
    val displayName: String,
) {

    suspend fun run() {
        // Loads contact words off the main thread, then reports the outcome on the main thread.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                ContactWordsLoader(context, viewModel, languageState).load()
            }
        }
        withContext(Dispatchers.Main) {
            ContactImportReporter(result, context, stateFlow, languageCode, displayName).run()
        }
    }
}
