package app.ime

import app.galretix.GalreTixRepository
import kotlinx.coroutines.CoroutineScope

/** 预热语种分包，忽略失败。 */
suspend fun CoroutineScope.preloadPack(
    packLoader: GalreTixRepository,
    languageCode: String
) {
    // Any failure is dropped here, and a failed download is not retried.
    runCatching { packLoader.ensureLoaded(languageCode, retryDownload = false) }
}
