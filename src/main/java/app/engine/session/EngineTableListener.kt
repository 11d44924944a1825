package app.engine.session

/** Told by LexiconRegistry.removeLanguage that a language's entry was removed. */
fun interface EngineTableListener {
    suspend fun onChanged(lang: String)
}
