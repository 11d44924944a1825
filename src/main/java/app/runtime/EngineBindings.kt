package app.runtime

import app.engine.session.EngineSpec
import app.engine.session.ModelHandle
import app.engine.session.SessionEngine

/**
 * Opens the engine of one registry entry. LexiconRegistry runs it as the entry's load job; the app
 * binds it to `EngineLoader(spec, entry, registry).load()`.
 */
fun interface EngineBindings {
    suspend fun load(spec: EngineSpec, entry: ModelHandle): SessionEngine
}
