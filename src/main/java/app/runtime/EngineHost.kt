package app.runtime

import app.engine.session.SessionEngine

/** What the engine layer asks of the app while it loads a language. */
interface EngineHost {
    /** Whether learning is on; with learning off the engine runs incognito and refuses lexicon updates. */
    fun isLearningEnabled(): Boolean

    /** Loads the language's overlay dictionaries into a freshly opened [engine]. */
    suspend fun attachOverlays(lang: String, engine: SessionEngine)
}
