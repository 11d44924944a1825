/*
 * Downloads a pack from a coroutine and reports progress and failure through two Compose states.
 * While the download runs, loadingState holds the pack id and errorState is cleared. If the API
 * call fails, errorState gets a message.
 */
package app.ui3

import app.ime.LanguageEngine
import app.galretix.GalreTixMeta
import app.network.ApiException
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SaveCredentialsCoroutine(
    private val credentials: GalreTixMeta,
    private val repository: LanguageEngine,
    private val key: String,
    private val fallback: String,
    private val loadingState: MutableState<String?>,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loadingState.value = credentials.id
        errorState.value = null

        try {
            try {
                repository.galreTixRepository.downloadPack(key, credentials)

            } catch (e: ApiException) {
                // A zero error code shows the fallback text instead of the exception message.
                errorState.value = if (e.code == 0) fallback else e.message
            }

        } finally {
            // This runs in finally, so loading also ends on cancellation or on exceptions that are
            // not ApiException; those still propagate.
            loadingState.value = null
        }
    }
}
