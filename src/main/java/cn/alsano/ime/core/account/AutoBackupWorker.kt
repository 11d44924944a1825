/*
 * Runs one automatic backup round as a WorkManager coroutine worker. It resolves the engine,
 * cancels the unique work "ime_auto_backup" when autoBackup is off, and skips the round when not
 * logged in. It then fetches the cloud backup list and uploads each listed language through
 * BackupUploadCoroutine. Each return is Result.success(), so a failed round never asks WorkManager
 * for a retry and waits for the next period instead.
 */
package cn.alsano.ime.core.account

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.account.BackupUploadCoroutine
import app.ime.ServiceLocator
import kotlin.coroutines.cancellation.CancellationException

/**
 * 后台自动备份:取云端清单,逐个语种上传。
 *
 * 若用户关闭了自动备份,Worker 会取消自身的周期任务。
 */
class AutoBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        // 拿不到 engine 时本轮空跑即可,下次周期再试。
        val engine = try {
            ServiceLocator.getInstance(ctx)
        } catch (e: Throwable) {
            return Result.success()
        }
        val settings = engine.settings

        // 用户关闭 → 停掉周期任务
        if (!settings.autoBackup) {
            // Cancelling by unique name only works if the periodic work was enqueued under this
            // same name.
            WorkManager.getInstance(ctx).cancelUniqueWork("ime_auto_backup")
            return Result.success()
        }

        val accounts = engine.packDownloader
        if (!accounts.session.isLoggedIn) return Result.success()   // 未登录:本轮跳过

        val sqlManager = engine.cloudBackup
        val backups = try {
            sqlManager.fetchBackupList()
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working; swallowing it would let the worker
            // continue after WorkManager has stopped it.
            if (e is CancellationException) throw e
            Log.w(TAG, "自动备份:取云端清单失败", e)
            return Result.success()
        }
        // The languages come from the cloud list, so a language with no existing cloud backup is
        // never uploaded here, and a duplicated entry is uploaded twice.
        val langs = backups.map { it.lang }

        var ok = 0
        for (lang in langs) {
            try {
                BackupUploadCoroutine(lang, sqlManager).upload()
                ok++
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Log.w(TAG, "自动备份:$lang 上传失败", e)    // 单个失败不影响其它语种
            }
        }
        // For example, if one of 3 uploads fails, ok is 2, the timestamp is written and the log
        // reads 2/3; if all fail, the previous timestamp stays.
        if (ok > 0) {
            settings.prefs.edit()
                .putLong("last_auto_backup_at", System.currentTimeMillis())
                .apply()
        }
        Log.i(TAG, "自动备份完成:$ok/${langs.size} 个语种")
        return Result.success()
    }

    private companion object {
        const val TAG = "AutoBackup"
    }
}
