package app.engine.session

/** Unloads [handle], then publishes its language on the registry's channel, also when unloading fails. */
internal suspend fun LexiconRegistry.guardedUnload(handle: ModelHandle) {
    // The language is published even when unloadEntry throws, and the exception still propagates.
    try { unloadEntry(handle) } finally { channel.emit(handle.spec.lang) }
}
