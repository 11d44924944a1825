/*
 * Acts as a one-argument callback whose behavior is fixed by kind at construction. Kind 0
 * registers five item sections on a lazy list scope. Every other kind takes an EntryModel, derives
 * a new list from the current items, and hands it to ControlComponents.updateFilters together with
 * the view model and both states.
 */
package app.ui3

import app.controls.ControlComponents
import app.ime.EntryModel
import app.ime.LanguageEngine

/**
 * Kind 0 adds the five item sections to the lazy list scope;
 * kind 1 adds an entry to the list state and any other kind removes one.
 */
class LazyListContent(
    val kind: Int,
    val itemsState: K.c0_2,
    val selectedState: K.c0_2,
    val viewModel: LanguageEngine
) : (Any?) -> Any? {

    /**
     * This constructor always sets kind 0, the section-building variant.
     */
    constructor(itemsState: K.c0_2, selectedState: K.c0_2, viewModel: LanguageEngine) :
        this(0, itemsState, selectedState, viewModel)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // For kind 0 the argument must be the list scope; for other kinds it must be an
                // EntryModel, or the cast throws.
                val listScope = p1 as s.f_2
                val engine = this.viewModel
                val items = this.itemsState
                val first = ListItemContent(engine, items, 7)
                // Each section wraps its content in S.a_2 with its own integer key. The four
                // ListItemContent sections share the engine and items state and differ only by
                // kinds 7 to 10.
                s.f_2.a(listScope, null, S.a_2(-597382500, first, true), 3)
                val second = ListItemContent(engine, items, 8)
                s.f_2.a(listScope, null, S.a_2(1799389843, second, true), 3)
                val third = ListItemContent(engine, items, 9)
                s.f_2.a(listScope, null, S.a_2(-1772287020, third, true), 3)
                val fourth = ListItemContent(engine, items, 10)
                s.f_2.a(listScope, null, S.a_2(-1048996587, fourth, true), 3)
                val fifth = StateItemContent(selectedState, 3)
                s.f_2.a(listScope, null, S.a_2(-325706154, fifth, true), 3)
                return Unit
            }

            1 -> {
                val entry = p1 as EntryModel
                val items = this.itemsState
                // Kind 1 derives the list with D2.m_2.D0 from the current items and the entry. The
                // else branch has the same shape but uses F0.
                val list = D2.m_2.D0(items.value as List<*>, entry)
                ControlComponents.updateFilters(this.viewModel, selectedState, items, list)
                return Unit
            }

            else -> {
                val entry = p1 as EntryModel
                val items = this.itemsState
                val list = D2.m_2.F0(items.value as List<*>, entry)
                ControlComponents.updateFilters(this.viewModel, selectedState, items, list)
                return Unit
            }
        }
    }
}
