/*
 * Holds eight composable bodies behind one invoke, chosen by kind, and casts the single payload to
 * whatever that branch needs. Kinds 0 and 1 give the title label and the back action used in
 * ComposeBlockLambda's top bar. Kind 3 draws an account row and kind 4 draws usage cards two to a
 * row. Kinds 2, 5 and 6 draw text from resource pairs, a UserPhrase or a TextItem. Any other kind
 * wraps a caller-supplied S.a_2 in a box. Layout nodes are opened and ended by hand, so on every
 * path each Q meets a p(false) and each U meets a p(true).
 */
package app.ime.ui

import H.B1_2
import H.C1_2
import H.l0_2
import H.l2_2
import H.y2_2
import H.z2_2
import K.V0_2
import account.AccountInfo
import account.UsageEntry
import account.UsageInfo
import account.UsageKinds
import cn.alsano.ime.core.UserPhrase
import components.Components
import app.config.O_2
import model.AvatarDefaults
import model.TextItem
import r.d0_2
import r.f0_2
import text.Texts
import theme.Dimens
import theme.Sections
import util.ComposeStrings
import widgets.Widgets

class ComposeContentLambda(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : R2.e_2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // W.n_2.a is the base that the row, box, icon and text modifiers below are built from.
        val modifier = W.n_2.a
        val unit = C2.C.a
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                // As in every branch, when the low two bits of p2 equal 2 and composer.x() returns
                // true, only composer.L() is called.
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    composer.Q(-478742116)
                    // Ordinals 0 through 22 each map to their own group key and string. Any other
                    // ordinal opens and ends a group with key 1259540023 and then throws C2.g_2,
                    // so an ActionKind with ordinal 23 or more reaches the throw.
                    val label: String = when ((payload as ActionKind).ordinal) {
                        0 -> ComposeStrings.groupedString(composer, 1259539861, 2131427452, composer, false)
                        1 -> ComposeStrings.groupedString(composer, 1259541914, 2131427365, composer, false)
                        2 -> ComposeStrings.groupedString(composer, 1259544089, 2131427767, composer, false)
                        3 -> ComposeStrings.groupedString(composer, 1259546233, 2131427489, composer, false)
                        4 -> ComposeStrings.groupedString(composer, 1259548497, 2131427669, composer, false)
                        5 -> ComposeStrings.groupedString(composer, 1259551583, 2131427787, composer, false)
                        6 -> ComposeStrings.groupedString(composer, 1259554174, 2131427592, composer, false)
                        7 -> ComposeStrings.groupedString(composer, 1259556515, 2131428061, composer, false)
                        8 -> ComposeStrings.groupedString(composer, 1259559135, 2131427588, composer, false)
                        9 -> ComposeStrings.groupedString(composer, 1259561602, 2131427581, composer, false)
                        10 -> ComposeStrings.groupedString(composer, 1259564063, 2131427601, composer, false)
                        11 -> ComposeStrings.groupedString(composer, 1259566557, 2131427598, composer, false)
                        12 -> ComposeStrings.groupedString(composer, 1259569022, 2131427583, composer, false)
                        13 -> ComposeStrings.groupedString(composer, 1259571293, 2131427607, composer, false)
                        14 -> ComposeStrings.groupedString(composer, 1259573598, 2131427596, composer, false)
                        15 -> ComposeStrings.groupedString(composer, 1259576001, 2131427585, composer, false)
                        16 -> ComposeStrings.groupedString(composer, 1259578327, 2131428144, composer, false)
                        17 -> ComposeStrings.groupedString(composer, 1259583043, 2131427605, composer, false)
                        18 -> ComposeStrings.groupedString(composer, 1259580512, 2131427609, composer, false)
                        19 -> ComposeStrings.groupedString(composer, 1259585601, 2131427603, composer, false)
                        20 -> ComposeStrings.groupedString(composer, 1259588031, 2131427791, composer, false)
                        21 -> ComposeStrings.groupedString(composer, 1259590300, 2131427789, composer, false)
                        22 -> ComposeStrings.groupedString(composer, 1259592504, 2131427338, composer, false)
                        else -> {
                            composer.Q(1259540023)
                            composer.p(false)
                            throw C2.g_2()
                        }
                    }
                    composer.p(false)
                    // The chosen label is drawn with style g from the z2_2.a value and 64f as its
                    // width argument.
                    Texts.Label(label, null, 0L, (composer.k(z2_2.a) as y2_2).g, null, 64f, 0, composer, 196608, 86)
                }
            }

            1 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    val navigator = payload as Navigator
                    // The back action is drawn only when the back stack holds more than one entry.
                    // With one or zero entries this branch emits nothing.
                    if (navigator.backStack.size > 1) {
                        // The arrow-back icon is built once and cached.
                        var arrowBack = Widgets.arrowBackIcon
                        if (arrowBack == null) {
                            val builder = j0.d_2("AutoMirrored.Filled.ArrowBack", true)
                            val fillType = app.ezn.B_2.a
                            val fill = O_2(d0.s_2.b)
                            val path = V0_2(2)
                            path.k(20.0f, 11.0f)
                            path.g(7.83f)
                            path.j(5.59f, -5.59f)
                            path.i(12.0f, 4.0f)
                            path.j(-8.0f, 8.0f)
                            path.j(8.0f, 8.0f)
                            path.j(1.41f, -1.41f)
                            path.i(7.83f, 13.0f)
                            path.g(20.0f)
                            path.q(-2.0f)
                            path.c()
                            // The finished path is added with fill O_2(d0.s_2.b), and builder.b()
                            // then produces the value kept in Widgets.arrowBackIcon.
                            j0.d_2.a(builder, path.d, fill)
                            arrowBack = builder.b()
                            Widgets.arrowBackIcon = arrowBack
                        }
                        val description = app.ezn.E.k(2131427466, composer)
                        val tint = (composer.k(H.J_2.a) as H.H_2).q
                        composer.Q(2081549246)
                        val changed = composer.f(navigator)
                        // The click handler lives in the composer slot. A new
                        // NavigatorLambda(navigator, 1) is made and written back with a0 only when
                        // composer.f reports a change or the slot holds K.l_2.a. Recompositions
                        // with the same navigator therefore reuse one instance.
                        var onClick = composer.G()
                        if (changed || onClick === K.l_2.a) {
                            onClick = NavigatorLambda(navigator, 1)
                            composer.a0(onClick)
                        }
                        val onBack = onClick as R2.a_2<C2.C>
                        composer.p(false)
                        Components.IconAction(arrowBack, description, onBack, null, false, tint, composer, 0, 24)
                    }
                }
            }

            2 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Each pair's d and e are read as Number and turned into Int ids for the title
                    // and subtitle, one TitledText per pair. An empty list draws nothing.
                    for (pair in payload as List<C2.l_2<*, *>>) {
                        val titleRes = (pair.d as Number).toInt()
                        val subtitleRes = (pair.e as Number).toInt()
                        Widgets.TitledText(app.ezn.E.k(titleRes, composer), app.ezn.E.k(subtitleRes, composer), composer, 0)
                    }
                }
            }

            3 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Row: avatar, spacer, account column, chevron.
                    val rowModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                    val centerVertically = W.b_2.n
                    val rowPolicy = d0_2.b(r.k_2.a, centerVertically, composer, 48)
                    // Row node: U opens it, l creates it when composer.O is true and d0 is used
                    // otherwise. Policy, locals, hash and modifier are then set in that order. The
                    // hash is written only when O is true or G() differs from P.
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = W.a_2.d(composer, rowModifier)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = u0.j_2.f
                    K.d_2.S(composer, setMeasurePolicy, rowPolicy)
                    val setLocals = u0.j_2.e
                    K.d_2.S(composer, setLocals, rowLocals)
                    val setHash = u0.j_2.g
                    if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), rowHash)) {
                        kotlin.jvm.internal.k_2.j(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = u0.j_2.d
                    K.d_2.S(composer, setModifier, rowMaterialized)
                    Components.Avatar(null, 0.0f, null, 0L, AvatarDefaults.icon, composer, 24576, 15)
                    // A spacer of Dimens.spacingMedium sits between the avatar and the column.
                    r.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(Dimens.spacingMedium))
                    val columnModifier = f0_2.a(1.0f)
                    val columnPolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = W.a_2.d(composer, columnModifier)
                    // The column nested in the row reuses the row's factory and setters. Its
                    // p(true) comes before the chevron, so the chevron is placed in the row after
                    // the column.
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, setMeasurePolicy, columnPolicy)
                    K.d_2.S(composer, setLocals, columnLocals)
                    if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), columnHash)) {
                        kotlin.jvm.internal.k_2.j(columnHash, composer, columnHash, setHash)
                    }
                    K.d_2.S(composer, setModifier, columnMaterialized)
                    val account = payload as AccountInfo?
                    // Prefer a non-blank nickname, then the user name.
                    var name: String? = null
                    if (account != null) {
                        val nickname = account.nickname
                        // The nickname is dropped when Z2.m_2.G0 returns true for it. The username
                        // is tried next, and with no account or a null username the title falls
                        // back to E.k(2131427631).
                        name = if (Z2.m_2.G0(nickname)) null else nickname
                    }
                    if (name == null) {
                        name = account?.username
                    }
                    composer.Q(280900282)
                    val title = name ?: app.ezn.E.k(2131427631, composer)
                    composer.p(false)
                    val typography = z2_2.a
                    val titleStyle = (composer.k(typography) as y2_2).h
                    val labelWidth = 200f
                    Texts.Label(title, null, 0L, titleStyle, null, labelWidth, 0, composer, 196608, 86)
                    val status: String
                    // No account gives E.k(2131427632). A plan equal to "free" gives
                    // E.k(2131427763). Any other plan shows planLabel, replaced by E.k(2131427633)
                    // when G0 returns true for it.
                    if (account == null) {
                        composer.Q(280912709)
                        status = app.ezn.E.k(2131427632, composer)
                        composer.p(false)
                    } else if (!kotlin.jvm.internal.m_2.a(account.plan, "free")) {
                        composer.Q(118469408)
                        var planLabel = account.planLabel
                        if (Z2.m_2.G0(planLabel)) {
                            planLabel = app.ezn.E.k(2131427633, composer)
                        }
                        status = planLabel
                        composer.p(false)
                    } else {
                        composer.Q(280920703)
                        status = app.ezn.E.k(2131427763, composer)
                        composer.p(false)
                    }
                    val statusStyle = (composer.k(typography) as y2_2).l
                    val colorScheme = H.J_2.a
                    // The status text takes colour s from the scheme, the same tint the chevron
                    // uses.
                    Texts.Label(status, null, (composer.k(colorScheme) as H.H_2).s, statusStyle, null, labelWidth, 0, composer, 196608, 82)
                    composer.p(true)
                    // The chevron is the last child of the row, and the second p(true) below ends
                    // the row.
                    val chevron = C1.x_2.A()
                    val tint = (composer.k(colorScheme) as H.H_2).s
                    l0_2.a(chevron, null, androidx.compose.foundation.layout.c_2.i(modifier, Dimens.iconSize), tint, composer, 432, 0)
                    composer.p(true)
                }
            }

            4 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    composer.Q(-2071778074)
                    val usage = payload as UsageInfo?
                    if (usage == null) {
                        val message = app.ezn.E.k(2131427765, composer)
                        val style = (composer.k(z2_2.a) as y2_2).l
                        val color = (composer.k(H.J_2.a) as H.H_2).s
                        Texts.Label(message, androidx.compose.foundation.layout.b_2.e(modifier, Dimens.spacingLarge, Dimens.spacingMedium), color, style, null, 200f,
                                0, composer, 196656, 80)
                        composer.p(false)
                    } else {
                        composer.p(false)
                        composer.Q(-2071760853)
                        val usageTitle = usage.title
                        val header = if (Z2.m_2.G0(usageTitle)) app.ezn.E.k(2131427763, composer) else usageTitle
                        composer.p(false)
                        composer.Q(-2071758342)
                        // The note appears only when usage.showNote is true and is null otherwise.
                        // The header uses E.k(2131427763) when G0 returns true for usage.title.
                        val note = if (usage.showNote) app.ezn.E.k(2131427756, composer) else null
                        composer.p(false)
                        Sections.SectionHeader(header, null, null, note, null, null, composer, 0, 54)
                        val fillWidth = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                        val horizontal = Dimens.spacingLarge
                        val top = Dimens.spacingSmall
                        val spacing = Dimens.spacingMedium
                        // The column gets spacingLarge on both sides, spacingSmall on top and
                        // spacingMedium at the bottom, and the same spacingMedium gap between
                        // rows.
                        val columnModifier = androidx.compose.foundation.layout.b_2.g(fillWidth, horizontal, top, horizontal, spacing)
                        val columnPolicy = r.t_2.a(r.k_2.g(spacing), W.b_2.p, composer, 6)
                        val columnHash = composer.P
                        val columnLocals = composer.m()
                        val columnMaterialized = W.a_2.d(composer, columnModifier)
                        val columnFactory = u0.j_2.b
                        composer.U()
                        if (composer.O) {
                            composer.l(columnFactory)
                        } else {
                            composer.d0()
                        }
                        K.d_2.S(composer, u0.j_2.f, columnPolicy)
                        K.d_2.S(composer, u0.j_2.e, columnLocals)
                        val setColumnHash = u0.j_2.g
                        if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), columnHash)) {
                            kotlin.jvm.internal.k_2.j(columnHash, composer, columnHash, setColumnHash)
                        }
                        K.d_2.S(composer, u0.j_2.d, columnMaterialized)
                        composer.Q(-1199414905)
                        // Two usage cards per row.
                        for (row in D2.m_2.p0(UsageKinds.ALL, 2)) {
                            val rowModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                            val arrangementStart = r.k_2.a
                            val rowPolicy = d0_2.b(r.k_2.g(Dimens.spacingMedium), W.b_2.m, composer, 6)
                            val rowHash = composer.P
                            val rowLocals = composer.m()
                            val rowMaterialized = W.a_2.d(composer, rowModifier)
                            val rowFactory = u0.j_2.b
                            composer.U()
                            if (composer.O) {
                                composer.l(rowFactory)
                            } else {
                                composer.d0()
                            }
                            K.d_2.S(composer, u0.j_2.f, rowPolicy)
                            K.d_2.S(composer, u0.j_2.e, rowLocals)
                            val setRowHash = u0.j_2.g
                            if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), rowHash)) {
                                kotlin.jvm.internal.k_2.j(rowHash, composer, rowHash, setRowHash)
                            }
                            K.d_2.S(composer, u0.j_2.d, rowMaterialized)
                            composer.Q(1477744860)
                            // Inside this loop, kind is the usage kind from the row, not this
                            // object's kind field. A kind missing from usage.byKind gets
                            // UsageEntry(0, 0, true, null), and each card's content is
                            // ComposeItemLambda(kind, 4, entry).
                            for (kind in row) {
                                var entry = usage.byKind.get(kind) as UsageEntry?
                                if (entry == null) {
                                    entry = UsageEntry(0, 0, true, null)
                                }
                                l2_2.a(f0_2.a(1.0f), (composer.k(C1_2.a) as B1_2).b, (composer.k(H.J_2.a) as H.H_2).H, 0L, 0.0f,
                                        0.0f, null, S.f_2.b(-1090217112, ComposeItemLambda(kind, 4, entry), composer), composer, 12582912, 120)
                            }
                            composer.p(false)
                            composer.Q(1477805398)
                            // A row shorter than two, such as the last row when UsageKinds.ALL has
                            // an odd count, gets an extra r.c_2.b element in the free slot. It has
                            // the same f0_2.a(1.0f) modifier each card receives.
                            if (row.size < 2) {
                                r.c_2.b(composer, f0_2.a(1.0f))
                            }
                            composer.p(false)
                            composer.p(true)
                        }
                        composer.p(false)
                        composer.p(true)
                    }
                }
            }

            5 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // A temporary phrase shows E.k(2131427969) and any other phrase shows
                    // E.k(2131427960).
                    Texts.Label(app.ezn.E.k(if ((payload as UserPhrase).temporary) 2131427969 else 2131427960, composer), null, 0L, null, null, 0.0f,
                            0, composer, 0, 126)
                }
            }

            6 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The TextItem's text fills the full width and takes its value from the a_3.b
                    // path of the j style.
                    Texts.Paragraph((payload as TextItem).text, androidx.compose.foundation.layout.c_2.c(modifier, 1.0f),
                            (composer.k(z2_2.a) as y2_2).j.a_3.b, 112, composer, 3120)
                }
            }

            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Any kind other than 0 through 6, negative ones included, lands here. payload
                    // is invoked with the composer and 0 as the only child of a box with alignment
                    // W.b_2.h, between the box setup and its p(true).
                    val boxPolicy = r.o_2.e(W.b_2.h, false)
                    val boxHash = composer.P
                    val boxLocals = composer.m()
                    val boxMaterialized = W.a_2.d(composer, modifier)
                    val boxFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(boxFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, boxPolicy)
                    K.d_2.S(composer, u0.j_2.e, boxLocals)
                    val setBoxHash = u0.j_2.g
                    if (composer.O || !kotlin.jvm.internal.m_2.a(composer.G(), boxHash)) {
                        kotlin.jvm.internal.k_2.j(boxHash, composer, boxHash, setBoxHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, boxMaterialized)
                    (payload as S.a_2).invoke(composer, 0)
                    composer.p(true)
                }
            }
        }
        return unit
    }
}
