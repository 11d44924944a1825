/*
 * Suspending callback that ignores its string argument and creates an order for the stored pack,
 * method and token through the engine's pack downloader.
 */
package app.ui3

import app.account.VoiceDurationPack
import app.ime.LanguageEngine
import app.ui.createOrder

class PackInstallCoroutine(
    val store: LanguageEngine,
    val pack: VoiceDurationPack,
    val method: String,
    val token: String
) : suspend (String) -> Any? {
    override suspend fun invoke(p1: String): Any? = createOrder(store.packDownloader, pack, method, token)
}
