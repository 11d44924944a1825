/*
 * Restores a language's cloud backup off the main thread and reports the outcome as a toast.
 * statusState holds the language code while the job runs and is cleared before any toast, on
 * success or failure.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.account.RestoreBackupJob
import app.bridge.showToast
import app.util.toMessage
import cn.alsano.ime.R
import app.engine.session.BackupStatus
import app.ime.Language
import app.ime.LanguageEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException

internal class BackupRestoreTask(
    private val language: Language,
    private val statusState: MutableState<String?>,
    private val viewModel: LanguageEngine,
    private val loadingState: MutableState<Boolean>,
    private val context: Context,
) {
    suspend operator fun invoke() {
        val langId = language.code
        statusState.value = langId
        val result = runCatching {
            val service = viewModel.cloudBackup
            val isOnlineInput = loadingState.value
            // Settings and phrases are always restored, and whether existing data is overwritten
            // follows the current loadingState value.
            withContext(Dispatchers.IO) { RestoreBackupJob(langId, service, restoreSettings = true, restorePhrases = true, overwrite = isOnlineInput)() }
        }
        statusState.value = null
        result.onSuccess {
            context.showToast(
                when (it.userModelMutation?.durability) {
                    BackupStatus.CONFIRMED -> context.getString(R.string.restore_success)
                    BackupStatus.UNCONFIRMED -> context.getString(R.string.restore_warn)
                    null -> context.getString(R.string.restore_error)
                },
            )
        }
        result.exceptionOrNull()?.let {
            // runCatching also catches cancellation, so it is rethrown to let the coroutine stop
            // instead of showing a toast.
            if (it is CancellationException) throw it
            context.showToast(toMessage(context, it))
        }
    }
}
