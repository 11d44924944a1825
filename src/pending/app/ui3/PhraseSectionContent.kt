/*
 * Lays out a column of two-card rows of selectable cards for the snapshot held in selectedState.
 * Variant 0 shows KeyboardStyle.all, and any other variant shows CandidateItem.all. The column and
 * each row go through the same node steps in order: read composer.P and composer.m(), build the
 * materialized modifier and call composer.U(). Next comes either composer.l with the node factory
 * or composer.d0(), and finally policy, locals, key hash and modifier are set through K.d_2.S and
 * k_2.j. Each card gets a DeferredAction click handler, cached in the composer per viewModel and
 * item, and is drawn with the shared enabled flag.
 */
package app.ui3

import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ui.Dimens
import ime.bar.KeyboardStyle
import app.ai.DeferredAction
import ime.ui.compose.EntryFactory
import app.widgets.CandidateItem

/**
 * Phrase section content: variant 0 lists the first group, variant 1 the second.
 */
class PhraseSectionContent(
    val enabled: Boolean,
    val viewModel: LanguageEngine,
    val selectedState: K.c0_2<ImeSettingsSnapshot>,
    val variant: Int
) : (K.p_2, Int) -> Unit {
    override fun invoke(composer: K.p_2, changed: Int) {
        when (variant) {
            0 -> {
                // With changed = 2 the masked value is 2, so the column is left out only if
                // composer.x() is true; with 0 or 3 the body always runs.
                if ((changed and 3) != 2 || !composer.x()) {
                    val columnModifier = androidx.compose.foundation.layout.b_2.d(W.n_2.a, Dimens.sectionPadding)
                    val columnPolicy = r.t_2.a(r.k_2.g(Dimens.itemSpacing), W.b_2.p, composer, 6)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = W.a_2.d(composer, columnModifier)
                    val createColumnNode = u0.j_2.b
                    composer.U()
                    // composer.O decides between handing createColumnNode to composer.l and
                    // calling composer.d0(); the K.d_2.S calls that follow run in both cases.
                    if (composer.O) {
                        composer.l(createColumnNode)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, columnPolicy)
                    K.d_2.S(composer, u0.j_2.e, columnLocals)
                    val setColumnKeyHash = u0.j_2.g
                    // k_2.j runs only when composer.O is set or composer.G() returns something
                    // other than the key hash read before the node was opened.
                    if (composer.O || composer.G() != columnKeyHash) {
                        kotlin.jvm.internal.k_2.j(columnKeyHash, composer, columnKeyHash, setColumnKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, columnMaterialized)
                    // Each composer.Q is closed by a later composer.p(false), and each
                    // composer.U() by composer.p(true). This Q closes right after the row loop and
                    // the column's U() just after it, so edits must keep every pair in the same
                    // nesting.
                    composer.Q(757818325)
                    // The list is split into rows of two; five styles give rows of 2, 2 and 1, and
                    // only that last row takes the single-card branch below.
                    for (row in KeyboardStyle.all.toList().chunked(2)) {
                        val rowModifier = androidx.compose.foundation.layout.b_2.b(W.n_2.a, 2)
                        val rowPolicy = r.d0_2.b(r.k_2.g(Dimens.itemSpacing), W.b_2.m, composer, 6)
                        val rowKeyHash = composer.P
                        val rowLocals = composer.m()
                        val rowMaterialized = W.a_2.d(composer, rowModifier)
                        val createRowNode = u0.j_2.b
                        composer.U()
                        if (composer.O) {
                            composer.l(createRowNode)
                        } else {
                            composer.d0()
                        }
                        K.d_2.S(composer, u0.j_2.f, rowPolicy)
                        K.d_2.S(composer, u0.j_2.e, rowLocals)
                        val setRowKeyHash = u0.j_2.g
                        if (composer.O || composer.G() != rowKeyHash) {
                            kotlin.jvm.internal.k_2.j(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
                        }
                        K.d_2.S(composer, u0.j_2.d, rowMaterialized)
                        composer.Q(699944546)
                        for (style in row) {
                            // Read for each card on every run: a card is selected only when its id
                            // equals keyboardStyleId of the current snapshot, so if no id matches,
                            // no card shows as selected.
                            val selected = selectedState.value.keyboardStyleId == style.id
                            val cellModifier = r.f0_2.a(1.0f).j(androidx.compose.foundation.layout.c_2.b)
                            composer.Q(2124814151)
                            // Using or keeps both checks running. A new DeferredAction is built
                            // and stored with composer.a0 when either check reports a change or
                            // composer.G() returns K.l_2.a; otherwise the stored object is reused
                            // as onClick.
                            val invalid = composer.h(viewModel) or composer.f(style)
                            var remembered = composer.G()
                            if (invalid || remembered === K.l_2.a) {
                                remembered = DeferredAction(viewModel, 4, style)
                                composer.a0(remembered)
                            }
                            @Suppress("UNCHECKED_CAST")
                            val onClick = remembered as () -> Unit
                            composer.p(false)
                            EntryFactory.keyboardStyleCard(
                                style,
                                selected,
                                enabled,
                                cellModifier,
                                onClick,
                                composer,
                                0
                            )
                        }
                        composer.p(false)
                        composer.Q(699961641)
                        // Fill the empty second cell of an odd last row.
                        if (row.size == 1) {
                            r.c_2.b(composer, r.f0_2.a(1.0f))
                        }
                        composer.p(false)
                        composer.p(true)
                    }
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.L()
                }
            }
            else -> {
                // Mirrors variant 0 step for step. Only the source list, the snapshot field
                // compared, the DeferredAction second argument, the card builder and the integers
                // given to composer.Q differ, so layout changes must be made in both branches.
                if ((changed and 3) != 2 || !composer.x()) {
                    val columnModifier = androidx.compose.foundation.layout.b_2.d(W.n_2.a, Dimens.sectionPadding)
                    val columnPolicy = r.t_2.a(r.k_2.g(Dimens.itemSpacing), W.b_2.p, composer, 6)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = W.a_2.d(composer, columnModifier)
                    val createColumnNode = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(createColumnNode)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, columnPolicy)
                    K.d_2.S(composer, u0.j_2.e, columnLocals)
                    val setColumnKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != columnKeyHash) {
                        kotlin.jvm.internal.k_2.j(columnKeyHash, composer, columnKeyHash, setColumnKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, columnMaterialized)
                    composer.Q(757910280)
                    for (row in CandidateItem.all.toList().chunked(2)) {
                        val rowModifier = androidx.compose.foundation.layout.b_2.b(W.n_2.a, 2)
                        val rowPolicy = r.d0_2.b(r.k_2.g(Dimens.itemSpacing), W.b_2.m, composer, 6)
                        val rowKeyHash = composer.P
                        val rowLocals = composer.m()
                        val rowMaterialized = W.a_2.d(composer, rowModifier)
                        val createRowNode = u0.j_2.b
                        composer.U()
                        if (composer.O) {
                            composer.l(createRowNode)
                        } else {
                            composer.d0()
                        }
                        K.d_2.S(composer, u0.j_2.f, rowPolicy)
                        K.d_2.S(composer, u0.j_2.e, rowLocals)
                        val setRowKeyHash = u0.j_2.g
                        if (composer.O || composer.G() != rowKeyHash) {
                            kotlin.jvm.internal.k_2.j(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
                        }
                        K.d_2.S(composer, u0.j_2.d, rowMaterialized)
                        composer.Q(700036501)
                        for (candidate in row) {
                            // Same selection rule as the style cards, but compared against
                            // candidateItemId.
                            val selected = selectedState.value.candidateItemId == candidate.id
                            val cellModifier = r.f0_2.a(1.0f).j(androidx.compose.foundation.layout.c_2.b)
                            composer.Q(2124905827)
                            val invalid = composer.h(viewModel) or composer.f(candidate)
                            var remembered = composer.G()
                            if (invalid || remembered === K.l_2.a) {
                                // Same caching as the style branch, keyed on viewModel and
                                // candidate, with 5 instead of 4 as the second argument.
                                remembered = DeferredAction(viewModel, 5, candidate)
                                composer.a0(remembered)
                            }
                            @Suppress("UNCHECKED_CAST")
                            val onClick = remembered as () -> Unit
                            composer.p(false)
                            EntryFactory.candidateItemCard(
                                candidate,
                                selected,
                                enabled,
                                cellModifier,
                                onClick,
                                composer,
                                0
                            )
                        }
                        composer.p(false)
                        composer.Q(700053193)
                        // Fill the empty second cell of an odd last row.
                        if (row.size == 1) {
                            r.c_2.b(composer, r.f0_2.a(1.0f))
                        }
                        composer.p(false)
                        composer.p(true)
                    }
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.L()
                }
            }
        }
    }
}
