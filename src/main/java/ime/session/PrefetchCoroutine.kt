/*
 * Suspends on the graph's awaitPack for the requested language's code.
 */
package ime.session

import app.ime.Language

private suspend fun prefetchCoroutine(
    controller: ImeController,
    request: Language,
) {
    controller.graph.awaitPack(request.code)
}
