/*
 * Unloads an engine by evicting its handle's entry from the lexicon registry.
 */
package app.engine.session

internal class EngineUnloader(private val lexicon: LexiconRegistry, private val handle: ModelHandle) {
    internal suspend fun unload() {
        lexicon.evictEntry(handle)
    }
}
