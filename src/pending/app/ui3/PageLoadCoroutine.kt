package app.ui3

import android.content.Context
import app.ime.LanguageEngine
import app.translate.ui.TranslateScreens
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the entry with the given name and shows a toast if loading fails.
 */
class PageLoadCoroutine(
    private val engine: LanguageEngine,
    private val pageId: String,
    private val context: Context,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable from load, so any failure ends in a toast here
        // rather than propagating.
        val failure = runCatching { engine.backupService.load(pageId, null) }.exceptionOrNull()
        if (failure != null) {
            val message = TranslateScreens.getErrorMessage(null, failure)
            TranslateScreens.showToast(context, message)
        }
    }
}
