package app.bridge

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import cn.alsano.ime.core.account.AutoBackupWorker
import java.util.concurrent.TimeUnit

object AppUiHelpers {
    /** Schedules the daily cloud backup (unique work `ime_auto_backup`) when [enabled], else cancels it. */
    fun scheduleAutoBackup(context: Context, enabled: Boolean) {
        val workManager = WorkManager.getInstance(context)
        if (!enabled) {
            workManager.cancelUniqueWork("ime_auto_backup")
            return
        }
        val request = PeriodicWorkRequestBuilder<AutoBackupWorker>(24L, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        workManager.enqueueUniquePeriodicWork("ime_auto_backup", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
