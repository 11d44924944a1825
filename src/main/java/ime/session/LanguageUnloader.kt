/*
 * A suspending wrapper whose set always holds exactly one language code.
 */
package ime.session

/** 以仅含 [language] 的集合调用词典加载器的 retainOnly。 */
class LanguageUnloader(private val controller: ImeController, private val language: String) {
    suspend fun unload() {
        controller.graph.dictLoader.retainOnly(setOf(language))
    }
}
