/*
 * Deletes a language's cloud backup with an authenticated HTTP DELETE, then shows the result as a
 * toast. statusState holds the language code during the request and is reset before either outcome
 * is handled.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.bridge.refreshBackups
import app.bridge.showToast
import app.util.toMessage
import cn.alsano.ime.R
import app.ime.Language
import app.ime.LanguageEngine
import kotlinx.coroutines.CancellationException

internal class DeleteBackupTask(
    private val language: Language,
    private val statusState: MutableState<String?>,
    private val viewModel: LanguageEngine,
    private val context: Context,
    private val confirmState: MutableState<Boolean>,
    private val reloadState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        val langCode = language.code
        statusState.value = langCode
        val result = runCatching {
            val httpClient = viewModel.cloudBackup.apiClient.httpClient
            httpClient.execute(
                httpClient.buildRequest("/api/v1/backup/$langCode", withAuth = true).delete().build(),
            )
        }
        statusState.value = null
        result.onSuccess {
            context.showToast(context.getString(R.string.backup_delete_success))
            // The list is reloaded only after a successful delete, so the screen drops the removed
            // entry.
            refreshBackups(viewModel, confirmState, context, reloadState)
        }.onFailure {
            // Cancellation caught by runCatching is rethrown so the coroutine still stops.
            if (it is CancellationException) throw it
            context.showToast(toMessage(context, it))
        }
    }
}
