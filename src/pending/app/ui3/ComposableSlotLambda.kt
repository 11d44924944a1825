/*
 * Each branch starts the same way: it casts the receiver and composer, reads the changed flags and
 * may skip its body. Kinds 0 and 4 hand a Q1.o_2 content object to U1.r_2.f. Kinds 1, 2 and 5
 * delegate to single row functions, and kind 3 draws one or two texts through l2.a_2.o. Kinds 6, 7
 * and the fallback emit layout nodes directly, and each node they open is closed by
 * composer.p(true). Every path, skipped or not, returns the same C2.C.a value.
 */
package app.ui3

import android.content.Context

// Composable bodies shared by several screens; kind selects which one runs with the captured target and payload.
class ComposableSlotLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : R2.f_2 {
    /**
     * Any kind outside 0 to 7, negative values included, runs the else branch. A target or payload
     * of the wrong type makes the matching cast throw ClassCastException.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // modifier is read once and is the base modifier for kinds 6, 7 and the fallback. unit is
        // what every branch returns.
        val modifier = W.n_2.a
        val unit = C2.C.a
        val payload = this.payload
        val target = this.target
        when (kind) {
            0 -> {
                receiver as s.c_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                // Masking with 0x11 keeps bits 0x10 and 0x01, so the test passes only when 0x10 is
                // set and 0x01 is clear: changed 16 or 48 gives 16, while 17 gives 17 and fails.
                // When this test and composer.x() both hold, composer.L() runs instead of the
                // body. Every branch uses the same test.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // The content is a Q1.o_2 built from target, 1 and payload, passed through
                    // S.f_2.b with a fixed key. Kind 4 uses the same call shape with 6 as the
                    // middle argument.
                    U1.r_2.f(
                        app.ezn.E.k(2131427362, composer), null,
                        S.f_2.b(1069115167, Q1.o_2(target as W1.b_2, 1, payload as R2.c_2), composer), composer, 384
                    )
                }
            }
            1 -> {
                receiver as s.c_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val callback = payload as R2.c_2
                    // Kinds 1 and 2 differ only in the target type and in calling itemRow versus
                    // entryRow. Both pass payload as the callback and 0 as the flags.
                    SettingsItems.itemRow(target as V1.m_2, callback, composer, 0)
                }
            }
            2 -> {
                receiver as s.c_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val callback = payload as R2.c_2
                    SettingsItems.entryRow(target as SettingsEntry, callback, composer, 0)
                }
            }
            3 -> {
                receiver as r.O_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val type = target as V1.x_2
                    // The first text always comes from the resource id returned by type.a(). The
                    // second text is added only for the MVF type.
                    l2.a_2.o(app.ezn.E.k(type.a(), composer), null, null, composer, 0, 6)
                    if (type == V1.x_2.MVF) {
                        // payload is cast only when the type is MVF, so other types can carry any
                        // payload without failing here.
                        val mode = (payload as V1.t_2).f
                        val types: List<*> = SettingsItems.types
                        // Label resource for the selected mode
                        val labelRes = when (mode.ordinal) {
                            // Only ordinals 0 to 3 have a label, and the ids do not follow ordinal
                            // order: ordinal 0 maps to 2131428012 and ordinal 2 to 2131428009. Any
                            // later ordinal throws C2.g_2 after the first text has already been
                            // drawn.
                            0 -> 2131428012
                            1 -> 2131428010
                            2 -> 2131428009
                            3 -> 2131428011
                            else -> throw C2.g_2()
                        }
                        l2.a_2.o(app.ezn.E.k(labelRes, composer), null, null, composer, 0, 6)
                    }
                }
            }
            4 -> {
                receiver as s.c_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // Same call shape as kind 0, but the target must be a Context and the payload
                    // a Map, which are passed on with 6 as the middle argument.
                    U1.r_2.f(
                        app.ezn.E.k(2131427973, composer), null,
                        S.f_2.b(1497470643, Q1.o_2(target as Context, 6, payload as Map<*, *>), composer), composer, 384
                    )
                }
            }
            5 -> {
                receiver as s.c_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // The list is read through the holder's value each time this branch runs, so
                    // it reflects the holder's current value. A value that is not a List throws.
                    val value = (payload as K.c0_2).value as List<*>
                    K1.f_2.r(target as ime.bar.M_2, value, null, composer, 0)
                }
            }
            6 -> {
                receiver as r.w_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // Two nested nodes are built here, an outer one from columnPolicy and an inner
                    // one from rowPolicy. Each follows the same steps: composer.U(), then creation
                    // with nodeFactory when composer.O is true or composer.d0() otherwise, then
                    // the measure policy, locals, hash and modifier setters in that order.
                    val fullWidth = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                    val horizontalPadding = U1.g0_2.f
                    val padded = androidx.compose.foundation.layout.b_2.h(fullWidth, horizontalPadding, 0.0f, horizontalPadding, U1.g0_2.e, 2)
                    val topArrangement = r.k_2.a
                    val columnPolicy = r.t_2.a(r.k_2.g(U1.g0_2.b), W.b_2.p, composer, 6)
                    // columnHash is read before the node is opened and later compared with
                    // composer.G() to decide whether the hash setter must run.
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = W.a_2.d(composer, padded)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = u0.j_2.f
                    K.d_2.S(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = u0.j_2.e
                    K.d_2.S(composer, setLocals, columnLocals)
                    val setHash = u0.j_2.g
                    // The hash setter runs only when composer.O is true or the value from
                    // composer.G() differs from columnHash. In every other case it is skipped.
                    if (composer.O || composer.G() != columnHash) {
                        kotlin.jvm.internal.k_2.j(columnHash, composer, columnHash, setHash)
                    }
                    val setModifier = u0.j_2.d
                    K.d_2.S(composer, setModifier, columnModifier)
                    // The titled text is emitted into the outer node before the inner node opens,
                    // so it precedes both entries.
                    a.a_2.a(
                        app.ezn.E.k(2131428202, composer), null, 0L, (composer.k(H.z2_2.a) as H.y2_2).g, null, 180, 0, composer, 196608,
                        86
                    )
                    // The inner node reuses nodeFactory and the setters taken for the outer node.
                    // Its modifier is the plain base modifier rather than the padded one.
                    val rowPolicy = r.d0_2.b(r.k_2.g(U1.g0_2.c), W.b_2.m, composer, 6)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = W.a_2.d(composer, modifier)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, setMeasurePolicy, rowPolicy)
                    K.d_2.S(composer, setLocals, rowLocals)
                    if (composer.O || composer.G() != rowHash) {
                        kotlin.jvm.internal.k_2.j(rowHash, composer, rowHash, setHash)
                    }
                    K.d_2.S(composer, setModifier, rowModifier)
                    val firstLabel = app.ezn.E.k(2131428203, composer)
                    val firstWeight = r.f0_2.a(1.0f)
                    val firstIcon = T2.a_2.s()
                    // target feeds the first entry and payload feeds the second, so in this kind
                    // both must be R2.a_2. Each entry gets its own r.f0_2.a(1.0f) modifier.
                    m0.c_2.q(0, composer, target as R2.a_2, firstWeight, firstIcon, firstLabel)
                    val secondLabel = app.ezn.E.k(2131428204, composer)
                    val secondWeight = r.f0_2.a(1.0f)
                    var photoLibraryIcon = a.a_2.g
                    // Build and cache the photo library icon on first use
                    if (photoLibraryIcon == null) {
                        // a.a_2.g is a static slot shared by every instance. While it stays
                        // non-null, the path commands below are skipped and the stored vector is
                        // reused.
                        val builder = j0.d_2("Outlined.PhotoLibrary", false)
                        val fillType = app.ezn.B_2.a
                        val fill = app.config.O_2(d0.s_2.b)
                        val path = K.V0_2(2)
                        path.k(20.0f, 4.0f)
                        path.q(12.0f)
                        path.i(8.0f, 16.0f)
                        path.i(8.0f, 4.0f)
                        path.h(12.0f)
                        path.l(0.0f, -2.0f)
                        path.i(8.0f, 2.0f)
                        path.e(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        path.q(12.0f)
                        path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.h(12.0f)
                        path.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.i(22.0f, 4.0f)
                        path.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.c()
                        path.k(11.5f, 11.67f)
                        path.j(1.69f, 2.26f)
                        path.j(2.48f, -3.1f)
                        path.i(19.0f, 15.0f)
                        path.i(9.0f, 15.0f)
                        path.c()
                        path.k(2.0f, 6.0f)
                        path.q(14.0f)
                        path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.h(14.0f)
                        path.q(-2.0f)
                        path.i(4.0f, 20.0f)
                        path.i(4.0f, 6.0f)
                        path.i(2.0f, 6.0f)
                        path.c()
                        // The closed path is attached with its fill before builder.b() produces
                        // the vector that gets cached.
                        j0.d_2.a(builder, path.d, fill)
                        photoLibraryIcon = builder.b()
                        a.a_2.g = photoLibraryIcon
                    }
                    m0.c_2.q(0, composer, payload as R2.a_2, secondWeight, photoLibraryIcon, secondLabel)
                    // There is one close for each composer.U() above, inner node first and then
                    // the outer one.
                    composer.p(true)
                    composer.p(true)
                }
            }
            7 -> {
                receiver as r.w_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // The node modifier is chained on the base modifier, while the icon gets its
                    // own modifier from U1.g0_2.m on the base modifier, not from this chain.
                    val cardModifier = androidx.compose.foundation.layout.b_2.f(
                        androidx.compose.foundation.layout.c_2.f(
                            androidx.compose.foundation.layout.c_2.c(modifier, 1.0f), 64f, 0.0f, 2
                        ), U1.g0_2.d, 0.0f, 2
                    )
                    val centerVertically = W.b_2.n
                    val topArrangement = r.k_2.a
                    val rowPolicy = r.d0_2.b(r.k_2.g(U1.g0_2.c), centerVertically, composer, 54)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = W.a_2.d(composer, cardModifier)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, rowPolicy)
                    K.d_2.S(composer, u0.j_2.e, rowLocals)
                    val setHash = u0.j_2.g
                    if (composer.O || composer.G() != rowHash) {
                        kotlin.jvm.internal.k_2.j(rowHash, composer, rowHash, setHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, rowModifier)
                    val iconTint = (composer.k(H.J_2.a) as H.H_2).s
                    val iconModifier = androidx.compose.foundation.layout.c_2.i(modifier, U1.g0_2.m)
                    // target must be a j0.e_2 and payload a String. Both the tint and the text
                    // style are read from composer.k on each run.
                    H.l0_2.a(target as j0.e_2, null, iconModifier, iconTint, composer, 432, 0)
                    val textStyle = (composer.k(H.z2_2.a) as H.y2_2).j
                    val textModifier = r.f0_2.a(1.0f)
                    // Only the text receives the r.f0_2.a(1.0f) modifier, while the icon keeps its
                    // separate modifier.
                    a.a_2.a(payload as String, textModifier, 0L, textStyle, null, 130, 0, composer, 196608, 84)
                    composer.p(true)
                }
            }
            else -> {
                receiver as r.w_2
                val composer = composerArg as K.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // Here target supplies the r.Z_2 padding values and payload is the content.
                    val paddedModifier = androidx.compose.foundation.layout.b_2.c(
                        androidx.compose.foundation.layout.c_2.c(modifier, 1.0f), target as r.Z_2
                    )
                    val columnPolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = W.a_2.d(composer, paddedModifier)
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
                    if (composer.O || composer.G() != columnHash) {
                        kotlin.jvm.internal.k_2.j(columnHash, composer, columnHash, setHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, columnModifier)
                    (payload as S.a_2).invoke(composer, 0)
                    composer.p(true)
                }
            }
        }
        return unit
    }
}
