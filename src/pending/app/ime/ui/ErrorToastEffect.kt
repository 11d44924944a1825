/*
 * Runs a LoadTask over two SettingsAccessor views of the engine settings and stores the result in
 * viewModel. When state is positive, it also shows a long toast describing the outcome.
 * loadingState is set true first and reset in finally, so it clears even if loading throws.
 */
package app.ime.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.loader.LoadStatus
import app.loader.LoadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ErrorToastEffect(
    private val loadingState: (Boolean) -> Unit,
    private val controller: LanguageEngine,
    private val state: Int,
    private val context: Context,
    private val scope: MutableState<Boolean>,
    private val viewModel: MutableState<Any?>,
) {
    suspend fun execute() {
        loadingState(true)
        scope.value = false
        try {
            val snapshot = controller.settings
            val resultTask = LoadTask(
                SettingsAccessor(snapshot, 0),
                SettingsAccessor(snapshot, 1),
            )
            // The load runs on the IO dispatcher, keeping its blocking work off the caller's
            // thread.
            val result = withContext(Dispatchers.IO) {
                resultTask.load()
            }
            viewModel.value = result
            if (state > 0) {
                // OK_INIT shows no toast; every other status maps to its own message, and the
                // update message takes a fixed argument.
                val msg: String? = when (result.status) {
                    LoadStatus.OK_INIT -> null
                    LoadStatus.OK_UPDATE -> context.getString(R.string.oem_ime_load_updated, "1.1.99")
                    LoadStatus.OK_ALREADY -> context.getString(R.string.oem_ime_load_already)
                    LoadStatus.ERROR -> context.getString(R.string.oem_ime_load_failed)
                    LoadStatus.SKIPPED -> context.getString(R.string.oem_ime_load_skipped)
                }
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
            }
        } finally {
            loadingState(false)
        }
    }
}
