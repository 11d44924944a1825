package app.ime

/**
 * Loads the language data configured for s and returns the loader's result.
 */
suspend fun FetchPhraseCoroutine(engine: LanguageEngine, s: String): Any? =
    engine.dictLoader.load(engine.getLanguageDataConfig(s))
