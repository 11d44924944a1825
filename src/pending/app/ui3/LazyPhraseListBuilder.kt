/*
 * Fills a list scope with up to four sections, added in this order: a header when showHeader is
 * set, a language selector for the phrases, a section built by EditKey, and the item list. The
 * last two are always added. The item list receives most of the captured states, along with the
 * coroutine scope, the texts, the sets and the flag.
 */
package app.ui3

import app.ime.Language
import app.ime.LanguageEngine
import app.galretix.HotState
import kotlinx.coroutines.CoroutineScope

class LazyPhraseListBuilder(
    val showHeader: Boolean,
    val phrases: ArrayList<Any?>,
    val listState: Language,
    val headerState: K.c0_2,
    val scope: HotState,
    val callbacks: LanguageEngine,
    val selectedState: K.c0_2,
    val itemsList: List<Any?>,
    val groupsList: List<Any?>,
    val editState: K.c0_2,
    val removeState: K.c0_2,
    val coroutineScope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val keys: Set<Any?>,
    val tags: Set<Any?>,
    val visibleState: K.c0_2,
    val scrollState: K.c0_2,
    val loadingState: K.c0_2
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val listScope = p1 as s.f_2
        if (showHeader) {
            // showHeader is also passed to ItemListItem, so the header and the item list read the
            // same flag.
            s.f_2.a(listScope, null, SingletonsD.lambdaA, 3)
        }
        // The language selector only appears when there is more than one entry
        if (phrases.size > 1) {
            // LanguagePhrasesLambda branch 0 gets the whole phrase list together with listState
            // and headerState.
            s.f_2.a(
                listScope,
                null,
                S.a_2(
                    1493257654,
                    LanguagePhrasesLambda(
                        phrases,
                        listState,
                        headerState,
                        0
                    ),
                    true
                ),
                3
            )
        }
        // EditKey branch 2 shares the callbacks engine with the item list below.
        s.f_2.a(listScope, null, S.a_2(1537869540, EditKey(scope, callbacks, selectedState, 2), true), 3)
        // The item list is added last, so it always follows the header, the selector and the
        // EditKey section.
        s.f_2.a(
            listScope,
            null,
            S.a_2(
                -2144613989,
                ItemListItem(
                    itemsList, groupsList, showHeader, editState, removeState, coroutineScope,
                    callbacks, title, subtitle, keys, tags, visibleState, scrollState, loadingState
                ),
                true
            ),
            3
        )
        return Unit
    }
}
