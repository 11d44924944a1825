package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.sync.PairingCode
import app.common.errorMessage
import app.ime.LanguageEngine

internal class LoadBackupsTask(
    private val resultState: MutableState<PairingCode?>,
    private val viewModel: LanguageEngine,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // On failure the previous result is kept and only a toast is shown.
        runCatching { viewModel.syncer.remoteApi.fetchBackupList() }
            .onSuccess { resultState.value = it }
            .onFailure { Toast.makeText(context, context.errorMessage(it), Toast.LENGTH_SHORT).show() }
    }
}
