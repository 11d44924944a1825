package app.ui3

import app.ime.LanguageEngine
import app.network.ApiClient
import app.offline.ValueProvider
import app.sync.PhraseSyncer
import app.sync.SyncGates
import app.sync.SyncTask
import app.ui4.Action
import cn.alsano.ime.core.UserPhrase
import coroutine.CoroutineBuilders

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
            // Kind 0 writes the flag straight to the store, with no sync queueing.
            repository.phraseStore.updateFlag(phrase.id, p2 as Boolean)
            Unit
        }
        1 -> {
            val token = p1 as Action
            val onUnauthorized = p2 as Action
            // Unlike the other kinds, this returns the new client rather than Unit.
            ApiClient(
                ValueProvider(repository, 15),
                token,
                onUnauthorized,
                ValueProvider(repository, 16),
            )
        }
        else -> {
            val phrase = p1 as UserPhrase
            val enabled = p2 as Boolean
            val syncer = repository.syncer
            // Changes are queued only while the gates are open. Otherwise the toggle is not queued
            // here.
            if ((syncer.gateProvider.invoke() as SyncGates).isOpen()) {
                // Entries are keyed by phrase id, so a later toggle of the same phrase replaces
                // the earlier queued change.
                synchronized(syncer.pendingChanges) {
                    syncer.pendingChanges.put(phrase.id, PhraseSyncer.toChange(phrase, enabled))
                }
                // Restart the pending sync so queued changes are sent together.
                val job = syncer.pendingJob
                if (job != null) {
                    job.cancel(null)
                }
                syncer.pendingJob = CoroutineBuilders.launch(syncer.scope, null, null, SyncTask(syncer, null), 3)
            }
            Unit
        }
    }
}
