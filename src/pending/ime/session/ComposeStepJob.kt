/*
 * Runs one compose step by passing its arguments unchanged to refreshSuggestions.
 */
package ime.session

import ai.panel.CandidateState
import app.ime.CandidateContext
import app.ime.Language

internal suspend fun ImeController.composeStep(holder: CandidateState, active: List<Any?>, scope: Language, cb: CandidateContext) = refreshSuggestions(holder, active, scope, cb)
