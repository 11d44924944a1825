/*
 * Loads the current language's pack when it auto-loads, waiting for it in a separate coroutine.
 * Ensures MVF is loaded whenever another language is current.
 */
package app.ime.ui

import app.ime.Language
import app.ime.LanguageEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigationSyncTask(
    private val graph: LanguageEngine,
) {
    suspend fun run(scope: CoroutineScope) {
        val current = graph.settings.currentState().language
        if (current.autoLoad) {
            graph.loadPack(current.code)
            // launch returns at once, so run does not wait for awaitPack.
            scope.launch { ApplyDestinationTask(graph, current).run() }
        }
        // 当前语言不是 MVF 时，确保 MVF 也已加载
        val mvf = Language.MVF
        if (current != mvf) {
            if (!graph.packRegistry.isLoaded(mvf.code)) {
                graph.loadPack(mvf.code)
            }
        }
    }
}
