/*
 * Background WorkManager job that refreshes lexicons for every code in Language.all, but only when
 * the engine resolves, offline mode is off and a network is present; every path reports success.
 */
package cn.alsano.ime.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ime.Language
import app.ime.ServiceLocator

class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // 引擎不可用、同步暂停或无网络时直接返回成功。
        val engine = runCatching { ServiceLocator.getInstance(applicationContext) }.getOrNull()
            ?: return Result.success()
        // Returning success rather than retry stops WorkManager from rescheduling.
        if (engine.settings.offlineMode || !engine.packDownloader.isNetworkAvailable()) {
            return Result.success()
        }
        // 刷新所有语言的词库；异常被忽略。
        runCatching { engine.phraseSyncer.refreshLexicons(ArrayList(Language.all.map { it.code })) }
        // Success even after a failed refresh, so failures never trigger retries.
        return Result.success()
    }
}
