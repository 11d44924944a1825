/*
 * Bundles an optional query identity with lists of string ids and nodes.
 */
package ime.bar

import ime.session2.CandidateQueryIdentity
import java.util.ArrayList

data class Snapshot(
    val identity: CandidateQueryIdentity?,
    val ids: ArrayList<String?>,
    val nodes: ArrayList<Node>
)
