package app.ui3

import app.ime.LanguageEngine
import app.galretix.GalreTixStore
import kotlinx.coroutines.CoroutineScope

class LoadLanguageCoroutine(
    private val repository: LanguageEngine,
    private val query: String,
    private val request: GalreTixStore.Installed
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is unused; the pack of language query is removed in the caller's coroutine.
        repository.galreTixRepository.uninstallPack(query, request.id)
    }
}
