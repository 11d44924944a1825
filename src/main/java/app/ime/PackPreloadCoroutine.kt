/*
 * Runs one non-retrying load of a language's pack; runCatching swallows every exception.
 */
package app.ime

import kotlinx.coroutines.CoroutineScope

/** 预热语种分包，忽略失败。 */
suspend fun CoroutineScope.preloadPack(
    packLoader: LanguageEngine,
    languageCode: String
) {
    runCatching { packLoader.ensureLoaded(languageCode, retryDownload = false) }
}
