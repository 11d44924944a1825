package app.engine.session

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that publishes [lang] on the registry's channel. */
internal fun LexiconRegistry.publishBlock(lang: String): suspend CoroutineScope.() -> Unit = { channel.emit(lang) }
