/*
 * Re-runs sync scheduling on every account emission; collectLatest cancels the unfinished run when
 * a newer account arrives.
 */
package app.ime.ui

import app.ime.LanguageEngine
import cn.alsano.ime.app.App
import kotlinx.coroutines.flow.collectLatest

class ObserveFlowTask(
    private val graph: LanguageEngine,
    private val app: App,
) {
    suspend fun run() {
        graph.accountStore.account.collectLatest { account ->
            SyncScheduleTask(graph, app).run(account)
        }
    }
}
