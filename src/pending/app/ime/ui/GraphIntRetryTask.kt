/*
 * Asks the engine to upload crash reports, discarding both the result and any failure.
 */
package app.ime.ui

import app.ime.LanguageEngine
import kotlinx.coroutines.CoroutineScope

class GraphIntRetryTask(
    private val graph: LanguageEngine,
) {
    suspend fun run(scope: CoroutineScope) {
        // 结果不使用，失败也被吞掉
        scope.runCatching { graph.uploadCrashReports() }
    }
}
