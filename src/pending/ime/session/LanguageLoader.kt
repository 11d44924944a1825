/*
 * Passes the current language's code to the pack loader's load call.
 */
package ime.session

internal class LanguageLoader(private val service: HanjaHandler) {
    suspend fun load() {
        service.graph.packLoader.load(service.language.code)
    }
}
