/*
 * Immutable snapshot of one prediction bar page and its load state.
 */
package ime.session2

/** 一页联想候选；[hasMore] 表示是否还有更多预测；[loading] 表示页面是否正在扩展。 */
data class BarPage(
    val identity: Identity,
    val hasMore: Boolean,
    val loading: Boolean,
    val publishedCount: Int,
) {
    /**
     * Prints under the ChinesePredictionBarPage name.
     */
    override fun toString(): String =
        "ChinesePredictionBarPage(identity=$identity, hasMore=$hasMore, loading=$loading, publishedCount=$publishedCount)"
}
