package app.ui3

import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine
import app.network.ApiException

suspend fun LoadResultCoroutine(
    service: LanguageEngine,
    key: String,
    fallback: String,
    loadingState: MutableState<Boolean>,
    resultState: MutableState<String?>,
) {
    loadingState.value = true
    // Clearing the old result first keeps an earlier error from showing while the new load runs.
    resultState.value = null
    try {
        service.galreTixRepository.fetchWordPacks(key)
    } catch (e: ApiException) {
        // A zero code carries no usable message, so the caller's fallback text is shown instead.
        resultState.value = if (e.code == 0) fallback else e.message
    } finally {
        // Runs on success, on any exception and on cancellation, so the loading flag never stays
        // true.
        loadingState.value = false
    }
}
