package app.engine.session

import java.util.concurrent.atomic.AtomicLong

/**
 * Opens the model described by [spec]: unloads the language's current entry (or notifies the
 * listeners when there is none) and loads the model. The registry channel is signalled for the
 * language afterwards, whether loading succeeded or failed.
 */
internal suspend fun openSpecJob(registry: LexiconRegistry, spec: ModelFileSpec): ModelMutation {
    val lang = spec.lang
    val current = registry.entries[lang]
    LexiconRegistry.checkModelIdentity(current, spec)
    // Pin the language before unloading or loading its model.
    val pins = registry.usageCounters.getOrPut(lang) { AtomicLong() }
    // The pin is taken before unloading and is never released in this function.
    pins.incrementAndGet()
    try {
        if (current !== null) registry.unloadEntry(current) else registry.notifyListeners(lang)
        return SnapshotParser.upgradeModel(spec)
    } finally {
        // Runs on every path, including when unloading or loading throws.
        registry.channel.emit(lang)
    }
}
