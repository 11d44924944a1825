/*
 * Keeps background sync in line with the account and the offline setting. With an account and
 * offline mode off, it keeps a six-hourly periodic job, enables the realtime channel and pulls
 * then pushes phrases. Otherwise it cancels the job and disables the channel.
 */
package app.ime.ui

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.account.Account
import app.ime.LanguageEngine
import cn.alsano.ime.app.App
import cn.alsano.ime.core.sync.SyncWorker
import java.util.concurrent.TimeUnit

class SyncScheduleTask(
    private val graph: LanguageEngine,
    private val app: App,
) {
    suspend fun run(account: Account?) {
        // A null account or offline mode switches every sync path off at once.
        val autoSync = account != null && !graph.settings.offlineMode
        if (autoSync) {
            // The job runs every six hours, and only while a network connection is available.
            val syncWork = PeriodicWorkRequestBuilder<SyncWorker>(6L, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            // KEEP leaves an already enqueued job under this name in place, so repeated calls
            // don't restart its period.
            WorkManager.getInstance(app)
                .enqueueUniquePeriodicWork("ime_sync_poll", ExistingPeriodicWorkPolicy.KEEP, syncWork)
        } else {
            // Cancels by the same unique name that the enqueue branch uses.
            WorkManager.getInstance(app)
                .cancelUniqueWork("ime_sync_poll")
        }
        // The realtime channel follows the same condition.
        graph.syncChannel.setEnabled(autoSync)
        if (autoSync) {
            // Pulling runs before pushing, and both run only when autoSync is true.
            graph.phraseSyncer.syncPhrases()
            graph.phraseSyncer.uploadPendingPhrases()
        }
    }
}
