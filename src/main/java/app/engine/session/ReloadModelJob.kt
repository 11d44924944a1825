package app.engine.session

/** Waits until [entry] has completed, then evicts it from [owner]. */
internal suspend fun reloadModelJob(
    entry: ModelHandle,
    owner: LexiconRegistry
) {
    // If this await throws, the entry is never evicted.
    entry.completed.await()
    owner.evictEntry(entry)
}
