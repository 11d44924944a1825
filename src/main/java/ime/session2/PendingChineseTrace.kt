/*
 * Tracks one composition's initial keys and context, collecting tail edits in a list that starts
 * empty.
 */
package ime.session2

internal data class PendingChineseTrace(
    val editor: Long,
    val composition: Long,
    val initialKeys: String,
    val context: List<String>,
    val previous: List<String>,
    val edits: MutableList<ChineseTailEdit> = mutableListOf()
)
