/*
 * Suspends while the owner's dictionary loader loads the given page ids.
 */
package ime.session

internal class GraphPrefetchJob(
    private val owner: ImeController,
    private val pageIds: LinkedHashSet<String>,
) {
    suspend fun run() {
        val graph = owner.graph
        graph.dictLoader.load(pageIds)
    }
}
