/*
 * Renders one of two bodies, chosen by the variant field, which is fixed by the constructor used.
 * Variant 0 puts a PhraseEditorContent built from the stored values into titledSection, under a
 * string looked up by resource id. Variant 1 casts the receiver to r.Z_2 and derives a list
 * modifier from it. It then passes ime.bar.W_2.b a PhraseEditorList as its content, reusing the
 * instance held by the composer until viewModel, expanded or items change.
 */
package app.ui3

import app.ime.LanguageEngine
import app.ui.Dimens
import app.ui.titledSection

class PhraseEditorItem : (Any, K.p_2, Int) -> Unit {
    /**
     * Set only in the constructors: 1 by the one below and 0 by the one that takes items first, so
     * the two constructors differ in effect only by parameter order.
     */
    val variant: Int
    val viewModel: LanguageEngine
    val expanded: Boolean
    val items: List<*>
    val selectedState: K.c0_2<*>
    val tabState: K.c0_2<*>
    val nameState: K.c0_2<*>

    constructor(
        viewModel: LanguageEngine,
        expanded: Boolean,
        items: List<*>,
        selectedState: K.c0_2<*>,
        tabState: K.c0_2<*>,
        nameState: K.c0_2<*>
    ) {
        this.variant = 1
        this.viewModel = viewModel
        this.expanded = expanded
        this.items = items
        this.selectedState = selectedState
        this.tabState = tabState
        this.nameState = nameState
    }

    override fun invoke(receiver: Any, composer: K.p_2, changed: Int) {
        when (variant) {
            0 -> {
                // With changed = 16 the masked value is 16, so the body is left out only when
                // composer.x() is true; with changed = 17 the masked value is 17 and the body
                // always runs.
                if ((changed and 0x11) != 16 || !composer.x()) {
                    val resource = app.ezn.E.k(2131427596, composer)
                    titledSection(
                        resource,
                        null,
                        S.f_2.b(
                            -309895399,
                            PhraseEditorContent(items, expanded, viewModel, selectedState, tabState, nameState),
                            composer
                        ),
                        composer,
                        384
                    )
                } else {
                    composer.L()
                }
            }
            else -> {
                val inner = receiver as r.Z_2
                var dirty = changed
                if ((changed and 6) == 0) {
                    // This runs only when the bits under mask 6 are clear. If composer.f(inner) is
                    // false, changed 16 becomes 18, which matches the 18 test below; if it is
                    // true, it becomes 20, whose masked value 16 forces the body to run.
                    dirty = changed or (if (composer.f(inner)) 4 else 2)
                }
                if ((dirty and 0x13) != 18 || !composer.x()) {
                    val listModifier = androidx.compose.foundation.layout.b_2.c(
                        androidx.compose.foundation.layout.c_2.c,
                        inner
                    )
                    val edge = Dimens.contentPadding
                    // The first three values reuse Dimens.contentPadding, while the fourth is the
                    // literal 88.
                    val contentPadding = r.Z_2(edge, edge, edge, 88)
                    val spacing = r.k_2.g(Dimens.listSpacing)
                    composer.Q(1319945341)
                    // Uses or rather than ||, so all three composer checks run on every pass
                    // before the cached value is consulted.
                    val invalid = composer.h(viewModel) or composer.g(expanded) or composer.h(items)
                    var remembered = composer.G()
                    if (invalid || remembered === K.l_2.a) {
                        remembered = PhraseEditorList(viewModel, expanded, items, selectedState, tabState, nameState)
                        composer.a0(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val content = remembered as (Any?) -> Unit
                    composer.p(false)
                    ime.bar.W_2.b(listModifier, null, contentPadding, false, spacing, null, null, false, content, composer, 24960)
                } else {
                    composer.L()
                }
            }
        }
    }

    constructor(
        items: List<*>,
        expanded: Boolean,
        viewModel: LanguageEngine,
        selectedState: K.c0_2<*>,
        tabState: K.c0_2<*>,
        nameState: K.c0_2<*>
    ) {
        this.variant = 0
        this.items = items
        this.expanded = expanded
        this.viewModel = viewModel
        this.selectedState = selectedState
        this.tabState = tabState
        this.nameState = nameState
    }
}
