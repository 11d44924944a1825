package ime.session2

/**
 * Data-class equality compares every field, including the context list and
 * expectedModelGeneration.
 */
internal data class ChinesePredictionQuery(
    val identity: BufferIdentity, val desiredCount: Int, val layout: Int,
    val fuzzyMask: Int, val traditional: Boolean, val context: List<String>,
    val expectedModelGeneration: Long?)
