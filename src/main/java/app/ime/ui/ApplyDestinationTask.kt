/*
 * Suspends until the language engine's awaitPack returns for the destination language's code.
 */
package app.ime.ui

import app.ime.Language
import app.ime.LanguageEngine

class ApplyDestinationTask(
    private val graph: LanguageEngine,
    private val destination: Language,
) {
    suspend fun run() {
        graph.awaitPack(destination.code)
    }
}
