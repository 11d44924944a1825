/*
 * Renders one filter item: it reads the account, voice catalog, title and enabled states, builds
 * or reuses a selection action and a change handler through the composer, and passes these with
 * the read values to FilterComponents.filterSection. The action depends only on the onSelect state
 * and is built once. The handler captures six constructor values plus the enabled and onSelect
 * states, and it is rebuilt whenever one of six checked values reports a change.
 */
package app.ui3

import android.content.Context
import app.account.AccountInfo
import app.account.VoiceDurationCatalog
import app.filters.FilterComponents
import app.ime.LanguageEngine

/**
 * Lazy list item: reads the account, catalog and selection states and shows the filter section.
 */
class FilterItemContent(
    val filtersState: K.c0_2,
    val sortState: K.c0_2,
    val repository: LanguageEngine,
    val scope: h3.c_2,
    val context: Context,
    val query: K.c0_2,
    val items: K.c0_2,
    val selection: K.c0_2,
    val title: K.c0_2,
    val enabled: K.c0_2,
    val onSelect: K.c0_2,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?
    ): Any? {
        // p1 is never read. p2 must be the composer and p3 a Number holding change flags, or these
        // casts throw.
        val composer = p2 as K.p_2
        val changed = (p3 as Number).toInt()
        // The body is replaced by composer.L() only when bits 0x11 of the flags equal 16 (16
        // qualifies, 17 or 0 do not) and composer.x() returns true.
        if ((changed and 0x11) == 16 && composer.x()) {
            composer.L()
        } else {
            val account = items.value as AccountInfo?
            val quota = account?.quota
            val catalog = selection.value as VoiceDurationCatalog?
            val selected = title.value as String?
            val notEnabled = !(enabled.value as Boolean)
            composer.Q(-1128107068)
            var rememberedAction = composer.G()
            val empty = K.l_2.a
            val onSelectState = this.onSelect
            // The action is built only when the stored slot equals K.l_2.a, so later calls reuse
            // the first StateActionLambda.
            if (rememberedAction == empty) {
                rememberedAction = StateActionLambda(onSelectState, 21)
                composer.a0(rememberedAction)
            }
            val selectAction = rememberedAction as () -> Unit
            composer.p(false)
            composer.Q(-1128105070)
            val changedFirst = composer.f(this.filtersState) or composer.f(this.sortState) or composer.h(this.repository)
            val currentScope = this.scope
            val changedAny = changedFirst or composer.h(currentScope) or composer.h(this.context) or composer.f(this.query)
            var rememberedHandler = composer.G()
            // The stored handler is replaced when the slot is empty or when any of the filters,
            // sort, query, repository, scope or context checks reports true.
            if (changedAny || rememberedHandler == empty) {
                val handler = FilterItemCallback(
                    filtersState,
                    sortState,
                    enabled,
                    query,
                    onSelectState,
                    repository,
                    context,
                    currentScope
                )
                composer.a0(handler)
                rememberedHandler = handler
            }
            val onChange = rememberedHandler as (Any?, Any?) -> Unit
            composer.p(false)
            FilterComponents.filterSection(quota, catalog, selected, notEnabled, selectAction, onChange, composer, 24576)
        }
        return Unit
    }
}
