/*
 * Runs a backup and then shows a fixed string; if runBackup throws, no toast appears and the
 * exception propagates.
 */
package app.ui3

import android.content.Context
import app.ime.LanguageEngine
import app.translate.ui.showToast

/**
 * 执行备份后提示。
 */
private suspend fun toastCoroutine(repository: LanguageEngine, context: Context) {
                repository.backupService.runBackup()
                showToast(context, context.getString(2131427350))
            }
