/*
 * Opens a dictionary session for the language data config that the engine resolves from s.
 */
package app.ime

import app.engine.session.EngineSync

internal suspend fun FetchPhraseCoroutine(engine: LanguageEngine, s: String): EngineSync =
    engine.dictLoader.openSession(engine.getLanguageDataConfig(s))
