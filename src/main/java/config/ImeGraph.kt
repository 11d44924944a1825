package config

import app.ime.LanguageEngine
import engine.SettingsEvents
import ime.session.ImeController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * What the keyboard reaches of the app's container: the one [LanguageEngine] the application built,
 * plus the keyboard's own settings events, IO scope and key feedback.
 */
class ImeGraph private constructor(val engine: LanguageEngine, val feedback: KeyFeedback) {
    val settings get() = engine.settings
    val imeCore get() = engine.imeCore
    internal val dictLoader get() = engine.dictLoader
    val phraseSyncer get() = engine.phraseSyncer
    val scope get() = engine.scope

    /** Runs the keyboard's background watchers off the main thread. */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Changed setting keys, delivered to the keyboard's listeners. */
    val settingsEvents = SettingsEvents(engine.settings.prefs)

    /** Waits until the pack of [code] is installed and its engine loaded. */
    suspend fun awaitPack(code: String) = engine.awaitPack(code)

    companion object {
        fun create(controller: ImeController): ImeGraph {
            val engine = LanguageEngine.getInstance(controller)
            return ImeGraph(engine, KeyFeedback(controller, engine.settings))
        }
    }
}
