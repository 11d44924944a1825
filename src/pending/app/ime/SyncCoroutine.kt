/*
 * Loads dictionary data for the config the engine resolves from s and returns the loader's result.
 */
package app.ime

suspend fun SyncCoroutine(engine: LanguageEngine, s: String): Any? =
    engine.dictLoader.load(engine.getLanguageDataConfig(s))
