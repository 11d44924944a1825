/*
 * Pairs an input connection with the editor's text and cursor state.
 */
package ime.session2

import android.view.inputmethod.InputConnection

data class CandidateSpace(val connection: InputConnection, val editor: PredictionEditor)
