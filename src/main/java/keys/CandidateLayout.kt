package keys

/**
 * Geometry of the long-press popup: [count] columns of [columnWidth] in one row of
 * [candidateHeight], starting at [startX] plus [padding] and at [startYPosition].
 */
class CandidateLayout(
    val startX: Float,
    val startYPosition: Float,
    val columnWidth: Float,
    val candidateHeight: Float,
    val count: Int,
    val padding: Float,
) {
    fun columnLeft(column: Int): Float = startX + padding + column * columnWidth
}
