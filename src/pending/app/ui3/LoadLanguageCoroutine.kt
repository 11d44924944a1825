package app.ui3

import app.ime.LanguageEngine
import app.galretix.InstalledPack
import kotlinx.coroutines.CoroutineScope

class LoadLanguageCoroutine(
    private val repository: LanguageEngine,
    private val query: String,
    private val request: InstalledPack
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is unused; loading runs in the caller's coroutine, passing the pack id as
        // languageId.
        repository.packLoader.loadPack(query = query, languageId = request.id)
    }
}
