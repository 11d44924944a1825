package ime.session2

/**
 * One prediction request of a [QueryTask]: the editor context, how many words are wanted and the
 * settings. Data-class equality compares every field, including the context list and
 * expectedModelGeneration.
 */
internal data class ChinesePredictionQuery(
    val identity: Identity, val desiredCount: Int, val layout: Int,
    val fuzzyMask: Int, val traditional: Boolean, val context: List<String>,
    val expectedModelGeneration: Long?)
