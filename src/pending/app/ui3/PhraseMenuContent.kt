/*
 * Provides five menu content bodies behind one three-argument function, picked by branch. Its four
 * untyped fields change meaning per branch, and their types are checked only by the casts inside
 * each body. The secondary constructors fix branch 1 and branch 4 and reorder their arguments into
 * the fields; branches 0, 2 and 3 need the primary constructor. Every body first tests the 0x11
 * flag mask and calls composer.L() instead of drawing when the mask matches and composer.x() is
 * true. Handlers stored through composer.a0 are rebuilt only when the composer.f or composer.h
 * checks on their inputs return true, or when the stored value is K.l_2.a.
 */
package app.ui3

import android.content.Context
import app.account.Account
import app.compose.titledSection
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme
import app.menus.MenuItemSemantics
import app.ai.TextActionHandler
import app.translate.ui.TranslationResultCard
import app.ime.ui.ComposeContentLambda
import app.ime.ui.ComposeLambda
import cn.alsano.ime.core.UserPhrase
import kotlinx.coroutines.CoroutineScope

class PhraseMenuContent(
    val menuState: Any?,
    val candidates: Any?,
    val phrase: Any?,
    val context: Any?,
    val branch: Int
) : (Any?, Any?, Any?) -> Any? {
    /**
     * Maps engine to phrase, f to menuState, g to candidates and h to context, matching the casts
     * in branch 1.
     */
    constructor(
        engine: LanguageEngine,
        f: K.c0_2,
        g: KeyboardTheme,
        h: I0.e_2
    ) : this(f, g, engine, h, 1)

    /**
     * Maps f, g and e to menuState, candidates and phrase, and context to context. Branch 4 has no
     * case of its own and runs the else body, which reads those three as state holders.
     */
    constructor(
        context: Context,
        f: K.c0_2,
        g: K.c0_2,
        e: K.c0_2
    ) : this(f, g, e, context, 4)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (branch) {
            0 -> {
                val scope = p1 as s.c_2
                val composer = p2 as K.p_2
                // Skips when the composer can reuse the previous result
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val s1 = app.ezn.E.k(2131427365, composer)
                    // Branch 0 expects an Account, a CoroutineScope, a LanguageEngine and a
                    // Context in the four fields, in that order.
                    val f = menuState as Account
                    val g = candidates as CoroutineScope
                    val e = phrase as LanguageEngine
                    val h = context as Context
                    titledSection(s1, null, S.f_2.b(1551535272, FrameFunction(f, g, e, h), composer), composer, 384)
                }
                return Unit
            }
            1 -> {
                val scope = p1 as s.c_2
                val composer = p2 as K.p_2
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val s1 = app.ezn.E.k(2131427463, composer)
                    val f = menuState as K.c0_2
                    val g = candidates as KeyboardTheme
                    val h = context as I0.e_2
                    val e = phrase as LanguageEngine
                    // FrameFunction gets the engine first here, whereas branch 0 passes it third.
                    titledSection(s1, null, S.f_2.b(21746557, FrameFunction(e, f, g, h), composer), composer, 384)
                }
                return Unit
            }
            2 -> {
                val scope = p1 as r.w_2
                val composer = p2 as K.p_2
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val userPhrase = phrase as UserPhrase
                    val a = S.f_2.b(-890193812, ComposeContentLambda(5, userPhrase), composer)
                    composer.Q(-1841307130)
                    val f = menuState as () -> Any?
                    val f1 = composer.f(f)
                    var o3 = composer.G()
                    val empty = K.l_2.a
                    val h = context as K.c0_2
                    // SharedState branch 4 wraps the menuState callback with the context state,
                    // and is rebuilt only when composer.f(f) is true or o3 is K.l_2.a.
                    if (f1 || o3 === empty) {
                        o3 = SharedState(f, h, 4)
                        composer.a0(o3)
                    }
                    val a1 = o3 as () -> Any?
                    composer.p(false)
                    H.r_2.b(a, a1, null, null, null, false, null, null, null, composer, 6, 508)
                    // The second row's label comes from PhraseMenuSingletons rather than from
                    // userPhrase. Its handler pairs the candidates callback with the same context
                    // state.
                    val b = PhraseMenuSingletons.secondItemText
                    composer.Q(-1841301079)
                    val g = candidates as () -> Any?
                    val f2 = composer.f(g)
                    var o4 = composer.G()
                    if (f2 || o4 === empty) {
                        o4 = SharedState(g, h, 5)
                        composer.a0(o4)
                    }
                    val a2 = o4 as () -> Any?
                    composer.p(false)
                    H.r_2.b(b, a2, null, null, null, false, null, null, null, composer, 6, 508)
                }
                return Unit
            }
            3 -> {
                val scope = p1 as r.w_2
                val composer = p2 as K.p_2
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // Each string gets one row, so an empty list draws nothing in this branch.
                    val iterator = (menuState as ArrayList<String>).iterator()
                    while (iterator.hasNext()) {
                        val text = iterator.next()
                        val a3 = W.n_2.a
                        composer.Q(-1008546249)
                        val f3 = composer.f(text)
                        val selected = candidates as String
                        val g1 = composer.f(selected)
                        val z = f3 or g1
                        var o5 = composer.G()
                        val empty1 = K.l_2.a
                        if (z || o5 === empty1) {
                            // Rebuilt when composer.f returns true for either the row text or the
                            // selected string, so each row keeps its own semantics object.
                            o5 = MenuItemSemantics(8, text, selected, false)
                            composer.a0(o5)
                        }
                        val action = o5 as (Any?) -> Any?
                        composer.p(false)
                        val q1 = B0.k_2.a(a3, false, action)
                        val padding = r.Z_2(12f, 6f, 12f, 6f)
                        val a4 = S.f_2.b(-322201997, PickerRowContent(text, 1), composer)
                        composer.Q(-1008544073)
                        val onPick = phrase as (Any?) -> Any?
                        val f4 = composer.f(onPick) or composer.f(text)
                        var o6 = composer.G()
                        // Keyed on both the callback and the text, so a reused handler carries the
                        // text of its own row. ActionLambda branch 8 also gets the context state.
                        if (f4 || o6 === empty1) {
                            o6 = ActionLambda(onPick, text, context as K.c0_2, 8)
                            composer.a0(o6)
                        }
                        val a5 = o6 as () -> Any?
                        composer.p(false)
                        H.r_2.b(
                            a4, a5, q1, null,
                            S.f_2.b(-90272905, ComposeLambda(text, 8, selected), composer),
                            false, null, padding, null, composer, 12607494, 360
                        )
                    }
                }
                return Unit
            }
            else -> {
                val scope = p1 as s.c_2
                val composer = p2 as K.p_2
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // outcome and the text may be null, but the candidates state must hold a
                    // Boolean, because a null fails the cast.
                    val outcome = (menuState as K.c0_2).value as TranslationOutcome?
                    val booleanValue = (candidates as K.c0_2).value as Boolean
                    val value = (phrase as K.c0_2).value as String?
                    composer.Q(-1442958167)
                    val h = context as Context
                    val h1 = composer.h(h)
                    var o7 = composer.G()
                    val empty2 = K.l_2.a
                    // TextActionHandler branch 1 and branch 2 both depend only on the context.
                    // Each is checked with its own composer.h call.
                    if (h1 || o7 === empty2) {
                        o7 = TextActionHandler(h, 1)
                        composer.a0(o7)
                    }
                    val action1 = o7 as (Any?) -> Any?
                    composer.p(false)
                    composer.Q(-1442956150)
                    val h2 = composer.h(h)
                    var o8 = composer.G()
                    if (h2 || o8 === empty2) {
                        o8 = TextActionHandler(h, 2)
                        composer.a0(o8)
                    }
                    val action2 = o8 as (Any?) -> Any?
                    composer.p(false)
                    TranslationResultCard(outcome, booleanValue, value, action1, action2, composer, 0)
                }
                return Unit
            }
        }
    }
}
