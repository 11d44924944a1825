/*
 * Collects the graph's states for the language's code into a LanguageStateCollector.
 */
package ime.session

import app.callback.LanguageStateCollector
import app.ime.Language

internal suspend fun ImeController.loadGraph(scope: Language) = graph.languageStates.stateOf(scope.code).collect(LanguageStateCollector(this, 6, scope))
