/*
 * Fetches the backup list and stores it in resultState. A failure shows a short toast and leaves
 * the previous list in place.
 */
package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.account.CloudBackup
import app.util.toMessage
import app.ime.LanguageEngine
import kotlinx.coroutines.CancellationException

internal class LoadBackupsTask(
    private val resultState: MutableState<List<CloudBackup>>,
    private val viewModel: LanguageEngine,
    private val context: Context,
) {
    suspend operator fun invoke() {
        runCatching { viewModel.cloudBackup.fetchBackupList() }
            .onSuccess { resultState.value = it }
            .onFailure {
                // Rethrown so a cancelled load ends quietly instead of showing a toast.
                if (it is CancellationException) throw it
                Toast.makeText(context, toMessage(context, it), Toast.LENGTH_SHORT).show()
            }
    }
}
