/*
 * Two-argument callback over a language engine, with its job picked by kind. Kind 0 pins or unpins
 * a phrase by id. Kind 1 returns a new API client whose base URL and offline flag are supplied as
 * lambdas over the engine's settings. Other kinds queue a phrase's enabled state for sync.
 */
package app.ui3

import app.ime.LanguageEngine
import app.network.ApiClient
import app.sync.PhraseSyncer
import app.sync.SyncGates
import cn.alsano.ime.core.UserPhrase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhraseUpdateAction(
    val repository: LanguageEngine,
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = when (kind) {
        0 -> {
            val phrase = p1 as UserPhrase
            repository.imeCore.setPinned(phrase.id, p2 as Boolean)
            Unit
        }
        1 -> {
            @Suppress("UNCHECKED_CAST") val token = p1 as () -> String?
            @Suppress("UNCHECKED_CAST") val onUnauthorized = p2 as () -> Unit
            ApiClient(
                { repository.settings.getApiBaseUrl() },
                token,
                onUnauthorized,
                { repository.settings.offlineMode },
            )
        }
        else -> {
            val phrase = p1 as UserPhrase
            val enabled = p2 as Boolean
            val syncer = repository.phraseSyncer
            // When phrase sync is off, nothing is cached or scheduled and only Unit is returned.
            if (syncer.syncSettings().canSyncPhrases) {
                synchronized(syncer.phraseCache) {
                    syncer.phraseCache.put(phrase.id, PhraseSyncer.toEntry(phrase, enabled))
                }
                // Restart the pending sync so queued changes are sent together.
                val job = syncer.syncJob
                if (job != null) {
                    job.cancel(null)
                }
                // Each call cancels the earlier job. So changes 100 ms apart, with a larger
                // debounceMillis, lead to one upload, debounceMillis after the last change.
                syncer.syncJob = syncer.scope.launch { delay(syncer.debounceMillis); syncer.uploadPendingPhrases() }
            }
            Unit
        }
    }
}
