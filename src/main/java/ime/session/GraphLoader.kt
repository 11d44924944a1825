/*
 * Suspends until the graph holds the current language's pack.
 */
package ime.session

/** 让 [controller] 的语言图按当前语言代码加载。 */
class GraphLoader(private val controller: ImeController) {
    suspend fun load() {
        controller.graph.awaitPack(controller.currentLanguage.code)
    }
}
