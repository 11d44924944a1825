/*
 * Renders one of five layouts for a single label string, with the layout chosen by kind at
 * construction. Each branch casts p1 to the composer and p2 to a Number of change flags. When the
 * flags' low two bits equal 2 and composer.x() is true, composer.L() runs in place of the layout.
 * Kinds 0, 2 and 3 emit a node in a fixed order: build a policy, read composer.P and composer.m(),
 * materialize the modifier, start the node, set policy, local map, key hash and modifier, add the
 * children, then call composer.p(true). Kinds 1 and 4 emit only a label.
 */
package app.ui3

import app.common.CommonUi
import app.components.UiComponents
import app.controls.ControlComponents
import app.filters.ExpandMoreIcon
import app.theme.Dimens

/**
 * Content variants for a label: kind picks a picker row with an expand icon,
 * a plain language name, a label column, an icon box or a plain label.
 */
class PickerRowContent(val label: String, val kind: Int) : (Any?, Any?) -> Any? {

    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        val currentLabel = label
        // Every branch starts from this same W.n_2.a modifier and returns Unit.
        val modifier = W.n_2.a
        val result = Unit
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                // Flag example: with p2 = 2, 3 and 2 gives 2, so composer.x() decides. With p2 = 3
                // or 0 the layout always runs.
                if ((3 and (p2 as Number).toInt()) == 2 && composer.x()) {
                    composer.L()
                } else {
                    val rowBaseModifier = androidx.compose.foundation.layout.b_2.e(modifier, 12f, 10f)
                    val verticalAlignment = W.b_2.n
                    val rowPolicy = r.d0_2.b(r.k_2.g(8f), verticalAlignment, composer, 54)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = W.a_2.d(composer, rowBaseModifier)
                    val constructor = u0.j_2.b
                    composer.U()
                    // composer.O selects between composer.l with the constructor and
                    // composer.d0(). The setter calls below run in both cases.
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, rowPolicy)
                    K.d_2.S(composer, u0.j_2.e, localMap)
                    val setKeyHash = u0.j_2.g
                    // The key hash is written only when composer.O is true or the stored slot
                    // differs from composer.P, so an unchanged hash is not written again.
                    if (composer.O || composer.G() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    // Kinds 0 and 1 pass the label through UiComponents.getLanguageDisplayName
                    // before showing it. Kinds 2 to 4 show the label unchanged.
                    val displayName = UiComponents.getLanguageDisplayName(currentLabel, composer)
                    val style = (composer.k(H.z2_2.a) as H.y2_2).m
                    val color = (composer.k(H.J_2.a) as H.H_2).q
                    CommonUi.label(displayName, r.f0_2.a(1.0f), color, style, null, 140, 1, composer, 1769472, 16)
                    // Icon vector is built once and cached
                    var expandIcon = ExpandMoreIcon.cached
                    // The build runs only while ExpandMoreIcon.cached is null. After that, all
                    // later kind-0 calls draw the stored vector. The node list is sized for 32 but
                    // receives eight entries in a fixed order.
                    if (expandIcon == null) {
                        val builder = j0.d_2("Outlined.ExpandMore", false)
                        val fill = app.config.O_2(d0.s_2.b)
                        val nodes = ArrayList<Any>(32)
                        nodes.add(j0.l_2(16.59f, 8.59f))
                        nodes.add(j0.k_2(12.0f, 13.17f))
                        nodes.add(j0.k_2(7.41f, 8.59f))
                        nodes.add(j0.k_2(6.0f, 10.0f))
                        nodes.add(j0.q_2(6.0f, 6.0f))
                        nodes.add(j0.q_2(6.0f, -6.0f))
                        nodes.add(j0.q_2(-1.41f, -1.41f))
                        nodes.add(j0.h_2.b)
                        @Suppress("UNCHECKED_CAST")
                        j0.d_2.a(builder, nodes as List<Nothing>, fill)
                        expandIcon = builder.b()
                        ExpandMoreIcon.cached = expandIcon
                    }
                    // Unlike kind 3, which passes the label in this position, this call passes
                    // null in the second argument.
                    H.l0_2.a(expandIcon, null, androidx.compose.foundation.layout.c_2.i(modifier, 18f), 0L, composer, 432, 8)
                    // Each node-building branch ends with composer.p(true) after its children,
                    // matching the single composer.U() that began the node.
                    composer.p(true)
                }
                return result
            }

            1 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Kind 1 shows only the display name, using text style k, with no surrounding
                    // node.
                    CommonUi.label(
                        UiComponents.getLanguageDisplayName(currentLabel, composer),
                        null,
                        0L,
                        (composer.k(H.z2_2.a) as H.y2_2).k,
                        null,
                        80,
                        0,
                        composer,
                        196608,
                        86
                    )
                }
                return result
            }

            2 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Kind 2 puts the unchanged label and then a progress indicator into one node,
                    // with Dimens.smallSpacing given to r.k_2.g.
                    val columnPolicy = r.t_2.a(r.k_2.g(Dimens.smallSpacing), W.b_2.p, composer, 6)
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
                    val style = (composer.k(H.z2_2.a) as H.y2_2).k
                    CommonUi.label(label, null, 0L, style, null, 160, 0, composer, 196608, 86)
                    ControlComponents.progressIndicator(null, null, composer, 0, 3)
                    composer.p(true)
                }
                return result
            }

            3 -> {
                val composer = p1 as K.p_2
                if ((3 and (p2 as Number).toInt()) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Kind 3 places CommonUi.statusIcon() in a box node, using a modifier built
                    // with Dimens.iconSize.
                    val boxPolicy = r.o_2.e(W.b_2.h, false)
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
                    K.d_2.S(composer, u0.j_2.f, boxPolicy)
                    K.d_2.S(composer, u0.j_2.e, localMap)
                    val setKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    val icon = CommonUi.statusIcon()
                    val iconModifier = androidx.compose.foundation.layout.c_2.i(modifier, Dimens.iconSize)
                    H.l0_2.a(icon, label, iconModifier, 0L, composer, 384, 8)
                    composer.p(true)
                }
                return result
            }

            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Any kind other than 0 to 3, negatives included, shows the unchanged label
                    // with text style g.
                    val style = (composer.k(H.z2_2.a) as H.y2_2).g
                    CommonUi.label(label, null, 0L, style, null, 220, 0, composer, 196608, 86)
                }
                return result
            }
        }
    }
}
