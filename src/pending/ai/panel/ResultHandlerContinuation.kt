/*
 * Fetches a candidate through the service's candidate manager and applies it to the panel unless a
 * newer request has started. On success it clears retry, prompt and status text. It then switches
 * to the Latin surface when the value is non-empty and the builder accepts it, and otherwise
 * rebuilds. Errors set the status text and an access prompt before rebuilding.
 */
package ai.panel

import app.ai.Err
import app.ai.Ok
import ime.session.KeyboardActions
import app.ui3.ContentListBuilder

class ResultHandlerContinuation(
    private val fetch: RemoteFetchContinuation,
    private val service: KeyboardActions,
    private val token: Long,
    private val owner: AiPanelView,
    private val text: ContentListBuilder
) {
    suspend fun run() {
        val result = fetch.fetch(service.service.candidateManager)
        // A newer request has replaced this one.
        if (token != owner.requestId) return

        // This runs only after the token check, so a stale result never clears the current
        // request's job or loading state.
        owner.requestJob = null
        owner.loading = false
        when (result) {
            is Ok -> {
                owner.retryAction = null
                owner.prompt = null
                owner.statusText = ""
                if (result.value.isNotEmpty() && text.accepts(result.value)) {
                    service.service.showLatinSurface()
                } else {
                    owner.rebuildContent()
                }
            }

            is Err -> {
                owner.statusText = result.message
                owner.showAccessPrompt(result.code, result.recovery)
                owner.rebuildContent()
            }
        }
    }
}
