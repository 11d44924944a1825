package app.ime.ui

import app.ime.LanguageEngine
import kotlinx.coroutines.CoroutineScope

class GraphIntTask(
    private val graph: LanguageEngine,
) {
    /**
     * Any failure from uploadCrashReports is caught here and never reaches the caller.
     */
    suspend fun run(scope: CoroutineScope) {
        // 结果不使用，失败也被吞掉
        scope.runCatching { graph.uploadCrashReports() }
    }
}
