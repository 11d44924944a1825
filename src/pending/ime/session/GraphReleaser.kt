/*
 * Suspends while the graph's phrase syncer is released.
 */
package ime.session

/** 释放 [controller] 语言图中拼写检查器的资源。 */
class GraphReleaser(private val controller: ImeController) {
    suspend fun release() {
        controller.graph.phraseSyncer.release()
    }
}
