/*
 * Pairs a candidate with its list index and an optional query identity.
 */
package ime.bar

import app.engine.session.Candidate
import ime.session2.CandidateQueryIdentity

data class Node(val index: Int, val candidate: Candidate, val queryIdentity: CandidateQueryIdentity?)
