/*
 * Loads the emoji catalog for the service's context, discarding any thrown failure.
 */
package ime.session

import app.accessibility2.EmojiLoader

internal class ApplicationInitializer(private val service: ImeController) {
    suspend fun initialize() {
        runCatching { EmojiLoader.getCatalog(service.applicationContext) }
    }
}
