/*
 * Releases a model handle: it unregisters the language, notifies listeners, waits for the load and
 * pending work, then closes the lock and cache.
 */
package app.engine.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runModelReleaseJob(owner: LexiconRegistry, entry: ModelHandle) {
    owner.readyDictionaries.remove(entry.spec.lang)
    owner.notifyListeners(entry.spec.lang)
    runCatching { entry.deferred.await() }
    entry.completed.join()
    entry.lock?.let { lock ->
        withContext(Dispatchers.IO) {
            lock.use { }
        }
    }
    entry.cache?.close()
    // Removes the mapping only while it still points to this entry, so a replacement stays
    // registered.
    if (owner.entries.remove(entry.spec.lang, entry)) {
        owner.readyDictionaries.remove(entry.spec.lang)
    }
    entry.lock = null
    entry.cache = null
}
