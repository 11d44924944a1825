/*
 * Holds three composable bodies in one function class. Each constructor fixes kind and stores up
 * to three payloads, and invoke casts them back by kind. Kind 0 draws a top bar whose title and
 * navigation icon are ComposeContentLambda instances of kinds 0 and 1. Kind 1 draws a preference
 * switch whose text depends on a SettingsState's sampleMode. Any other kind draws a column of
 * three preview rows. Every branch first checks the low two bits of the second argument together
 * with composer.x(), and when both hold it calls only composer.L().
 */
package app.ime.ui

import H.w2_2
import H.x2_2
import K.W0
import K.c0_2
import prefs.PreferenceItems
import settings.SettingsState
import theme.ThemePreview

class ComposeBlockLambda : R2.e_2<Any?, Any?, Any?> {
    /**
     * Set by whichever constructor runs: 1 for (I0.e_2, Boolean, c0_2), 2 for ThemePreview and 0
     * for (Boolean, ActionKind, Navigator). invoke sends every value other than 0 and 1 to its
     * last branch.
     */
    @JvmField val kind: Int
    @JvmField val payload1: Any?
    @JvmField val payload3: Boolean
    @JvmField val payload2: Any?

    constructor(payload1: I0.e_2, payload3: Boolean, payload2: c0_2<*>) {
        kind = 1
        this.payload1 = payload1
        this.payload3 = payload3
        this.payload2 = payload2
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = C2.C.a
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                // If the low two bits of p2 are not 2 or composer.x() is false, the bar is still
                // drawn only while payload3 is true. With payload3 false this branch emits
                // nothing.
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else if (payload3) {
                    val actionKind = payload1 as ActionKind
                    val title = S.f_2.b(-1405296560, ComposeContentLambda(0, actionKind), composer)
                    val navigator = payload2 as Navigator
                    val navigationIcon = S.f_2.b(-1674461938, ComposeContentLambda(1, navigator), composer)
                    val defaultHeight = x2_2.a
                    val colorScheme = H.J_2.a
                    val container = (composer.k(colorScheme) as H.H_2).n
                    val unspecified = d0.s_2.g
                    val scheme = composer.k(colorScheme) as H.H_2
                    var defaults = scheme.L
                    // The five default colours are built once and stored back in scheme.L, so
                    // later calls with the same scheme object skip these lookups.
                    if (defaults == null) {
                        val tokenHeight = J.u_2.a
                        val defaultContainer = H.J_2.d(scheme, 35)
                        val defaultScrolled = H.J_2.d(scheme, J.u_2.e)
                        val defaultNavigationIcon = H.J_2.d(scheme, J.u_2.d)
                        val defaultTitle = H.J_2.d(scheme, J.u_2.b)
                        val defaultActionIcon = H.J_2.d(scheme, J.u_2.f)
                        defaults = w2_2(defaultContainer, defaultScrolled, defaultNavigationIcon, defaultTitle, defaultActionIcon)
                        scheme.L = defaults
                    }
                    // 16L is the unspecified color; it falls back to the defaults.
                    val containerColor = if (container == 16L) defaults.a else container
                    // These four colours all test the same unspecified value, so they either all
                    // take it or all take their defaults. Only the container colour comes from the
                    // scheme.
                    val scrolledColor = if (unspecified != 16L) unspecified else defaults.b
                    val navigationIconColor = if (unspecified != 16L) unspecified else defaults.c
                    val titleColor = if (unspecified != 16L) unspecified else defaults.d
                    val actionIconColor = if (unspecified == 16L) defaults.e else unspecified
                    H.z_2.b(title, null, navigationIcon, null, 0.0f, null,
                            w2_2(containerColor, scrolledColor, navigationIconColor, titleColor, actionIconColor), composer, 390)
                }
            }

            1 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    composer.Q(159565568)
                    val state = payload2 as W0<*>
                    // With sampleMode on, the title is the fixed literal and the E.k string moves
                    // to the subtitle. With it off, the E.k string is the title and the subtitle
                    // is null. Each choice sits between its own Q and p(false).
                    val title = if ((state.value as SettingsState).sampleMode) "482913" else app.ezn.E.k(2131427895, composer)
                    composer.p(false)
                    composer.Q(159569020)
                    val subtitle = if ((state.value as SettingsState).sampleMode) app.ezn.E.k(2131427895, composer) else null
                    composer.p(false)
                    PreferenceItems.SwitchItem(title, null, subtitle, payload1 as I0.e_2, payload3, false, composer, 0, 34)
                }
            }

            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Layout node sequence: U, then l with the factory when composer.O is true or
                    // d0 otherwise. Next come policy, locals, hash (written only when O is set or
                    // G() differs) and the modifier. p(true) follows the rows.
                    val columnModifier = androidx.compose.foundation.layout.b_2.d(W.n_2.a, 14f)
                    val columnPolicy = r.t_2.a(r.k_2.g(8f), W.b_2.p, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = W.a_2.d(composer, columnModifier)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, columnPolicy)
                    K.d_2.S(composer, u0.j_2.e, columnLocals)
                    val setHash = u0.j_2.g
                    if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), columnHash)) {
                        kotlin.jvm.internal.k_2.j(columnHash, composer, columnHash, setHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, columnMaterialized)
                    val preview = payload1 as ThemePreview
                    PreferenceItems.PreviewRow(false, null, false, preview.palette, composer, 438)
                    // Only the middle row is flagged true and gets the payload2 text and payload3
                    // flag. The rows around it always get false and null with the same palette.
                    PreferenceItems.PreviewRow(true, payload2 as String?, payload3, preview.palette, composer, 6)
                    PreferenceItems.PreviewRow(false, null, false, preview.palette, composer, 438)
                    composer.p(true)
                }
            }
        }
        return unit
    }

    constructor(payload1: ThemePreview, payload2: String?, payload3: Boolean) {
        kind = 2
        this.payload1 = payload1
        this.payload2 = payload2
        this.payload3 = payload3
    }

    constructor(payload3: Boolean, payload1: ActionKind, payload2: Navigator) {
        kind = 0
        this.payload3 = payload3
        this.payload1 = payload1
        this.payload2 = payload2
    }
}
