/*
 * Runs the backup service's count and shows a fixed string on success, or the error's message on
 * failure; the count itself is not shown.
 */
package app.ui3

import android.content.Context
import app.ime.LanguageEngine
import app.translate.ui.getErrorMessage
import app.translate.ui.showToast

/**
 * 成功时提示固定文本，失败时提示错误信息。
 */
private suspend fun resultToastCoroutine(repository: LanguageEngine, context: Context) {
                    runCatching { repository.backupService.count() }
                        .onSuccess {
                            showToast(context, context.getString(2131427346))
                        }
                        .onFailure {
                            showToast(context, getErrorMessage(null, it))
                        }
                }
