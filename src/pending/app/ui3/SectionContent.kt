package app.ui3

import ime.bar.KeyboardStyle
import app.theme.ThemeComponents

/**
 * Shows the themes of a keyboard style: kind 0 stacks both in a column,
 * kind 1 shows the primary theme and any other kind the secondary one.
 */
class SectionContent(val model: KeyboardStyle, val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * kind is checked on every call. Any value other than 0 and 1, negatives included, shows the
     * secondary theme.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                // With p2 = 6, 6 and 3 = 2, so when composer.x() also holds, composer.L() runs and
                // no picker is shown. The same test guards every kind.
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    val modifier = W.n_2.a
                    val columnPolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = W.a_2.d(composer, modifier)
                    val constructor = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, columnPolicy)
                    K.d_2.S(composer, u0.j_2.e, localMap)
                    val setKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    val style = this.model
                    val primary = style.primaryTheme
                    // Both pickers in the column get the same 32 height. Kinds 1 and other kinds
                    // pass a null modifier with flag 2 instead.
                    val height = 32f
                    ThemeComponents.themePicker(primary, androidx.compose.foundation.layout.c_2.d(modifier, height), composer, 48, 0)
                    val secondModifier = androidx.compose.foundation.layout.c_2.d(modifier, height)
                    ThemeComponents.themePicker(style.secondaryTheme, secondModifier, composer, 48, 0)
                    composer.p(true)
                }
                return Unit
            }
            1 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    ThemeComponents.themePicker(this.model.primaryTheme, null, composer, 0, 2)
                }
                return Unit
            }
            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    ThemeComponents.themePicker(this.model.secondaryTheme, null, composer, 0, 2)
                }
                return Unit
            }
        }
    }
}
