package app.ui3

import app.compose.SettingsComponents
import app.icons.IconHelpers
import app.ime.OptionItem
import app.ime.ui.compose.ButtonVariant

/**
 * Two slots are chosen by kind: 0 draws an option icon with an optional badge, and 1 draws a
 * styled button. preferences holds an OptionItem for kind 0 and a click function for kind 1.
 */
class ButtonContent : (Any?, Any?) -> Any? {
    val kind: Int
    val preferences: Any
    val danger: Boolean
    val showSection: Boolean
    val label: String

    constructor(preferences: OptionItem, danger: Boolean, showSection: Boolean, label: String) {
        kind = 0
        this.preferences = preferences
        this.danger = danger
        this.showSection = showSection
        this.label = label
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.x()) {
                    val alignment = W.b_2.h
                    val modifierObj = W.n_2.a
                    val measurePolicy = r.o_2.e(alignment, false)
                    val currentCompoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materializeModifier = W.a_2.d(composer, modifierObj)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = u0.j_2.f
                    K.d_2.S(composer, setMeasurePolicy, measurePolicy)
                    val setLocalMap = u0.j_2.e
                    K.d_2.S(composer, setLocalMap, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != currentCompoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(currentCompoundKeyHash, composer, currentCompoundKeyHash, setCompoundKeyHash)
                    }
                    val setModifier = u0.j_2.d
                    K.d_2.S(composer, setModifier, materializeModifier)
                    val icon = IconHelpers.iconFor(preferences as OptionItem)
                    val highlighted = danger
                    val tint: Long
                    // A danger value takes colour field d from the scheme, otherwise s. Each
                    // branch opens a group with its own key.
                    if (highlighted) {
                        composer.Q(816263390)
                        tint = (composer.k(H.J_2.a) as H.H_2).d
                        composer.p(false)
                    } else {
                        composer.Q(816360544)
                        tint = (composer.k(H.J_2.a) as H.H_2).s
                        composer.p(false)
                    }
                    IconHelpers.TintedIcon(icon, tint, androidx.compose.foundation.layout.c_2.i(modifierObj, 26), composer, 384)
                    composer.Q(-1082035852)
                    // The badge is a second node nested inside the first, opened with composer.U()
                    // and closed by the composer.p(true) at the end of this block. It is drawn
                    // only when showSection is true.
                    if (showSection) {
                        val badgeModifier = androidx.compose.foundation.layout.b_2.d(androidx.compose.foundation.layout.c_2.c, 3)
                        val badgePolicy = r.o_2.e(W.b_2.f, false)
                        val badgeKeyHash = composer.P
                        val badgeLocalMap = composer.m()
                        val badgeMaterialized = W.a_2.d(composer, badgeModifier)
                        composer.U()
                        if (composer.O) {
                            composer.l(nodeFactory)
                        } else {
                            composer.d0()
                        }
                        K.d_2.S(composer, setMeasurePolicy, badgePolicy)
                        K.d_2.S(composer, setLocalMap, badgeLocalMap)
                        if (composer.O || composer.G() != badgeKeyHash) {
                            kotlin.jvm.internal.k_2.j(badgeKeyHash, composer, badgeKeyHash, setCompoundKeyHash)
                        }
                        K.d_2.S(composer, setModifier, badgeMaterialized)
                        val shape = w.e_2.a
                        val colorScheme = H.J_2.a
                        H.l2_2.a(null, shape, (composer.k(colorScheme) as H.H_2).p, 0L, 0.0f, 0.0f,
                                k2.n_2.a(0.8f, (composer.k(colorScheme) as H.H_2).B),
                                S.f_2.b(690872828, BadgeLabelContent(highlighted, label, 2), composer), composer, 12582912, 57)
                        composer.p(true)
                    }
                    // This closes the group opened with -1082035852, whether or not the badge was
                    // drawn, and the next call closes the outer node.
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.L()
                }
                return unit
            }
            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.x()) {
                    // A danger value maps to DANGER and anything else to PRIMARY. showSection is
                    // passed straight through.
                    val variant = if (danger) ButtonVariant.DANGER else ButtonVariant.PRIMARY
                    @Suppress("UNCHECKED_CAST")
                    SettingsComponents.StyledButton(label, preferences as () -> Any?, null, variant, showSection, false, true, false, null, composer, 1572864, 420)
                } else {
                    composer.L()
                }
                return unit
            }
        }
    }

    /**
     * Kind 1 stores the click function in preferences and casts it back when the button is drawn.
     */
    constructor(danger: Boolean, label: String, preferences: () -> Any?, showSection: Boolean) {
        kind = 1
        this.danger = danger
        this.label = label
        this.preferences = preferences
        this.showSection = showSection
    }
}
