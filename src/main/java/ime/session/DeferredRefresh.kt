/*
 * After a delay, refreshes the dictionary only if the request is still current, no engine is
 * active and no manifest exists.
 */
package ime.session

import app.ime.Language
import kotlinx.coroutines.delay

private suspend fun deferredRefresh(
    delayMillis: Long,
    controller: ImeController,
    request: Language,
    requestId: Long,
) {
    delay(delayMillis)
    if (
        controller.isCurrentLanguage(request, requestId) &&
        controller.activeEngine == null &&
        !controller.hasManifest
    ) {
        controller.refreshDictionary(requestId, request)
    }
}
