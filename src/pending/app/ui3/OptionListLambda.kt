/*
 * Renders one of two pieces of UI content as a two-argument function, chosen by the variant field
 * that each public constructor sets. Variant 0 casts model to Plan and builds a column holding a
 * header row (title and optional badge), a price row, one row per plan feature, a row of payment
 * buttons picked from the strings in items, and a note when items is empty. Variant 1 casts model
 * to Palette and builds a padded column with an optional title, then passes items, palette and
 * amount to a row-content lambda under a chosen layout direction. The shared fields mean different
 * things per variant: badgeOrLtr, amount, busyOrRtl and callbackOrIcon hold badge/price/busy/pay
 * callback for the plan card and forceLtr/index/rtl/icon for the row list. On every path each
 * composer.Q call has a matching composer.p(false), and each composer.U call has a matching
 * composer.p(true), so edits must keep these pairs balanced.
 */
package app.ui3

import app.billing.Plan
import app.billing.PlanFeature
import app.billing.PlanFeatures
import app.components.ButtonStyle
import app.components.ItemRowContent
import app.components.ItemRowWithIconContent
import app.components.UnitSpacing
import app.text.Labels
import app.theme.Palette
import app.ui5.DeviceStatusItem
import app.util.AppIcons
import app.util.Formatters

// Composable content for two call sites: variant 0 renders a plan card, variant 1 a titled row list.
class OptionListLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val model: Any?,
    @JvmField val badgeOrLtr: Boolean,
    @JvmField val amount: Int,
    @JvmField val text: String?,
    @JvmField val items: List<*>,
    @JvmField val busyOrRtl: Boolean,
    @JvmField val callbackOrIcon: Any?
) : Function2<Any?, Any?, Any?> {

    // plan card with payment buttons
    constructor(
        plan: Plan,
        showBadge: Boolean,
        price: Int,
        period: String,
        paymentMethods: List<*>,
        busy: Boolean,
        onPay: R2.c_2
    ) : this(0, plan, showBadge, price, period, paymentMethods, busy, onPay)

    // titled rows in a fixed or chosen layout direction
    constructor(
        title: String?,
        palette: Palette,
        forceLtr: Boolean,
        rtl: Boolean,
        rows: List<*>,
        index: Int,
        icon: I0.e_2
    ) : this(1, palette, forceLtr, index, title, rows, rtl, icon)

    /**
     * p1 is always cast to K.p_2 and p2 to Number, and both branches return Unit; the else branch
     * handles any variant other than 0, which the public constructors only ever set to 1.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val base = W.n_2.a
        when (variant) {
            0 -> {
                val composer = p1 as K.p_2
                // The whole card is replaced by composer.L() only when the low two bits of p2
                // equal 2 and composer.x() is true; for example p2 = 6 gives 6 and 3 = 2, so
                // composer.x() decides, while p2 = 1 gives 1 and always renders.
                if ((p2 as Number).toInt() and 3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The outer column puts UnitSpacing.medium between its children; its key
                    // (composer.P), locals (composer.m()) and modifier are read before
                    // composer.U() and applied to the new node afterwards.
                    val columnPolicy = r.t_2.a(r.k_2.g(UnitSpacing.medium), W.b_2.p, composer, 6)
                    val columnKey = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = W.a_2.d(composer, base)
                    // This factory is reused for the header and price rows; the feature and button
                    // rows read u0.j_2.b again themselves.
                    val nodeFactory = u0.j_2.b
                    // emit the column node and apply measure policy, locals, key hash and modifier
                    composer.U()
                    // composer.O chooses composer.l(nodeFactory) over composer.d0(), and the same
                    // flag forces the key setter below to run.
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = u0.j_2.f
                    K.d_2.S(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = u0.j_2.e
                    K.d_2.S(composer, setLocals, columnLocals)
                    val setKeyHash = u0.j_2.g
                    // The key setter runs only when composer.O is true or composer.G() differs
                    // from the captured columnKey; every other node in this file repeats this test
                    // with its own key.
                    if (composer.O || composer.G() != columnKey) {
                        kotlin.jvm.internal.k_2.j(columnKey, composer, columnKey, setKeyHash)
                    }
                    val setModifier = u0.j_2.d
                    K.d_2.S(composer, setModifier, columnModifier)
                    val centerVertically = W.b_2.n
                    // The header row uses UnitSpacing.small between children and the same
                    // cross-axis value (W.b_2.n) as the price and feature rows.
                    val headerPolicy = r.d0_2.b(r.k_2.g(UnitSpacing.small), centerVertically, composer, 54)
                    val headerKey = composer.P
                    val headerLocals = composer.m()
                    val headerModifier = W.a_2.d(composer, base)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, setMeasurePolicy, headerPolicy)
                    K.d_2.S(composer, setLocals, headerLocals)
                    if (composer.O || composer.G() != headerKey) {
                        kotlin.jvm.internal.k_2.j(headerKey, composer, headerKey, setKeyHash)
                    }
                    K.d_2.S(composer, setModifier, headerModifier)
                    // Only the plan constructor sets variant 0, and it stores a Plan in model, so
                    // this cast holds for every card built through it.
                    val plan = model as Plan
                    val planTitle = plan.title
                    val typography = H.z2_2.a
                    val titleStyle = (composer.k(typography) as H.y2_2).h
                    // The weight value from r.f0_2.a(1.0f) is also given to each feature name and
                    // to both payment buttons.
                    val fullWeight = r.f0_2.a(1.0f)
                    // wideSize is reused for the note shown when no payment methods are listed.
                    val wideSize = 200f
                    Labels.label(planTitle, fullWeight, 0L, titleStyle, null, wideSize, 0, composer, 196608, 84)
                    composer.Q(-1149043300)
                    // The badge appears only when showBadge was true; the surrounding Q/p(false)
                    // pair is emitted either way.
                    if (badgeOrLtr) {
                        DeviceStatusItem.badge(app.ezn.E.k(2131427755, composer), null, ButtonStyle.PRIMARY, composer, 384, 2)
                    }
                    composer.p(false)
                    // The price row spaces its amount and period by 2f instead of a UnitSpacing
                    // value.
                    val pricePolicy = r.d0_2.b(r.k_2.g(2f), centerVertically, composer, 54)
                    val priceKey = composer.P
                    val priceLocals = composer.m()
                    val priceModifier = W.a_2.d(composer, base)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, setMeasurePolicy, pricePolicy)
                    K.d_2.S(composer, setLocals, priceLocals)
                    if (composer.O || composer.G() != priceKey) {
                        kotlin.jvm.internal.k_2.j(priceKey, composer, priceKey, setKeyHash)
                    }
                    K.d_2.S(composer, setModifier, priceModifier)
                    // amount is formatted by Formatters.formatAmount and passed as the single
                    // format argument of the price string.
                    val price = app.ezn.E.l(2131427764, arrayOf<Any?>(Formatters.formatAmount(amount)), composer)
                    val priceStyle = (composer.k(typography) as H.y2_2).h
                    val colorScheme = H.J_2.a
                    val primaryColor = (composer.k(colorScheme) as H.H_2).a
                    val mediumSize = 160f
                    Labels.label(price, null, primaryColor, priceStyle, null, mediumSize, 0, composer, 196608, 82)
                    // For a period of "month" this gives "/month", drawn in colour slot s with the
                    // smaller typography slot l.
                    val period = "/" + text
                    val periodStyle = (composer.k(typography) as H.y2_2).l
                    Labels.label(period, null, (composer.k(colorScheme) as H.H_2).s, periodStyle, null, 120f, 1, composer, 1769472, 18)
                    // These two p(true) calls end the price row and then the header row.
                    composer.p(true)
                    composer.p(true)
                    composer.Q(655180611)
                    // Rows follow the order of PlanFeatures.keys, not of plan.features; a key with
                    // no entry in plan.features emits only its Q/p(false) pair and no row.
                    for (key in PlanFeatures.keys as List<String>) {
                        composer.Q(-1164215434)
                        val feature = plan.features[key] as PlanFeature?
                        if (feature == null) {
                            composer.p(false)
                            continue
                        }
                        val featurePolicy = r.d0_2.b(r.k_2.g(UnitSpacing.small), centerVertically, composer, 54)
                        val featureKey = composer.P
                        val featureLocals = composer.m()
                        val featureModifier = W.a_2.d(composer, base)
                        val featureFactory = u0.j_2.b
                        composer.U()
                        if (composer.O) {
                            composer.l(featureFactory)
                        } else {
                            composer.d0()
                        }
                        K.d_2.S(composer, u0.j_2.f, featurePolicy)
                        K.d_2.S(composer, u0.j_2.e, featureLocals)
                        val featureKeyHash = u0.j_2.g
                        if (composer.O || composer.G() != featureKey) {
                            kotlin.jvm.internal.k_2.j(featureKey, composer, featureKey, featureKeyHash)
                        }
                        K.d_2.S(composer, u0.j_2.d, featureModifier)
                        val icon = AppIcons.featureIcon()
                        val colors = H.J_2.a
                        val iconTint = (composer.k(colors) as H.H_2).a
                        // The feature icon is sized UnitSpacing.iconSize and tinted with colour
                        // slot a, the same slot used for the price.
                        H.l0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(base, UnitSpacing.iconSize), iconTint, composer, 432, 0)
                        val featureName = app.ezn.E.k(Formatters.featureNameRes(key), composer)
                        val featureTypography = H.z2_2.a
                        val nameStyle = (composer.k(featureTypography) as H.y2_2).k
                        val nameColor = (composer.k(colors) as H.H_2).q
                        Labels.label(featureName, r.f0_2.a(1.0f), nameColor, nameStyle, null, mediumSize, 0, composer, 196608, 80)
                        val detail: String
                        // An included feature shows a fixed string, while any other shows
                        // feature.limit formatted into a second string; each branch has its own Q
                        // key and matching p(false).
                        if (feature.included) {
                            composer.Q(-1258534277)
                            detail = app.ezn.E.k(2131427979, composer)
                            composer.p(false)
                        } else {
                            composer.Q(-1258432690)
                            detail = app.ezn.E.l(2131427978, arrayOf<Any?>(feature.limit), composer)
                            composer.p(false)
                        }
                        val detailStyle = (composer.k(featureTypography) as H.y2_2).m
                        Labels.label(detail, null, (composer.k(colors) as H.H_2).s, detailStyle, null, mediumSize, 0, composer, 196608, 82)
                        // p(true) ends this feature's row and p(false) matches the Q at the top of
                        // the loop body.
                        composer.p(true)
                        composer.p(false)
                    }
                    composer.p(false)
                    // The button row uses UnitSpacing.medium with W.b_2.m and flag value 6, unlike
                    // the header-style rows.
                    val buttonsPolicy = r.d0_2.b(r.k_2.g(UnitSpacing.medium), W.b_2.m, composer, 6)
                    val buttonsKey = composer.P
                    val buttonsLocals = composer.m()
                    val buttonsModifier = W.a_2.d(composer, base)
                    val buttonsFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(buttonsFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, buttonsPolicy)
                    K.d_2.S(composer, u0.j_2.e, buttonsLocals)
                    val buttonsKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != buttonsKey) {
                        kotlin.jvm.internal.k_2.j(buttonsKey, composer, buttonsKey, buttonsKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, buttonsModifier)
                    composer.Q(-1148958505)
                    // Each button depends only on whether items holds that exact string; both can
                    // appear, with "wechat" always placed before "alipay".
                    val hasWechat = items.contains("wechat")
                    val empty = K.l_2.a
                    val onPay = callbackOrIcon as R2.c_2
                    if (hasWechat) {
                        val label = app.ezn.E.k(2131427913, composer)
                        // A button is enabled only when the card is not busy and amount is
                        // positive; for example amount 0 leaves both buttons disabled even when
                        // busy is false.
                        val enabled = !busyOrRtl && amount > 0
                        val buttonModifier = r.f0_2.a(1.0f)
                        composer.Q(-1148953572)
                        // The click handler is kept in the composer slot and rebuilt only when
                        // composer.f(onPay) is true or composer.G() returns the same object as
                        // K.l_2.a; otherwise the stored one is reused.
                        val changed = composer.f(onPay)
                        var onClick = composer.G()
                        if (changed || onClick === empty) {
                            // Tag 6 here and tag 7 for the second button give two distinct
                            // ActionCallback handlers around the same onPay.
                            onClick = ActionCallback(6, onPay)
                            composer.a0(onClick)
                        }
                        val click = onClick as R2.a_2
                        composer.p(false)
                        DeviceStatusItem.button(label, click, buttonModifier, null, enabled, false, false, false, null, composer, 0, 488)
                    }
                    composer.p(false)
                    composer.Q(-1148947153)
                    if (items.contains("alipay")) {
                        val label = app.ezn.E.k(2131427902, composer)
                        val style = ButtonStyle.OUTLINE
                        val enabled = !busyOrRtl && amount > 0
                        val buttonModifier = r.f0_2.a(1.0f)
                        composer.Q(-1148942276)
                        val changed = composer.f(onPay)
                        var onClick = composer.G()
                        if (changed || onClick === empty) {
                            onClick = ActionCallback(7, onPay)
                            composer.a0(onClick)
                        }
                        val click = onClick as R2.a_2
                        composer.p(false)
                        // Unlike the first button, this one passes ButtonStyle.OUTLINE and flag
                        // 3072.
                        DeviceStatusItem.button(label, click, buttonModifier, style, enabled, false, false, false, null, composer, 3072, 480)
                    }
                    composer.p(false)
                    composer.Q(-1148934103)
                    // The note appears only for an empty list; a non-empty list holding neither
                    // string shows no buttons and no note.
                    if (items.isEmpty()) {
                        val note = app.ezn.E.k(2131427912, composer)
                        val noteStyle = (composer.k(H.z2_2.a) as H.y2_2).l
                        Labels.label(note, null, (composer.k(H.J_2.a) as H.H_2).s, noteStyle, null, wideSize, 0, composer, 196608, 82)
                    }
                    composer.p(false)
                    // These end the button row and then the outer column.
                    composer.p(true)
                    composer.p(true)
                }
                return Unit
            }
            else -> {
                val composer = p1 as K.p_2
                if ((p2 as Number).toInt() and 3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The row list is padded from base by 14f and 8f before the column modifier is
                    // built from it.
                    val paddedMod = androidx.compose.foundation.layout.b_2.e(base, 14f, 8f)
                    // This column passes r.k_2.c and flag 0, with no UnitSpacing gap as in the
                    // plan card.
                    val columnPolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val columnKey = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = W.a_2.d(composer, paddedMod)
                    val nodeFactory = u0.j_2.b
                    // emit the column node and apply measure policy, locals, key hash and modifier
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, columnPolicy)
                    K.d_2.S(composer, u0.j_2.e, columnLocals)
                    val setKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != columnKey) {
                        kotlin.jvm.internal.k_2.j(columnKey, composer, columnKey, setKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, columnModifier)
                    composer.Q(-1089695805)
                    val title = text
                    val palette = model as Palette
                    // A null title skips both the text and the 4f element below it, so the rows
                    // start at the top of the column.
                    if (title != null) {
                        // The title colour comes from palette.textColor through app.config.I_2.c,
                        // and its style from typography slot n.
                        H.q2_2.b(
                            title, null, app.config.I_2.c(palette.textColor), 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0,
                            null, (composer.k(H.z2_2.a) as H.y2_2).n, composer, 0, 3072, 57338
                        )
                        r.c_2.b(composer, androidx.compose.foundation.layout.c_2.d(base, 4f))
                    }
                    composer.p(false)
                    val ltr = P0.k_2.Ltr
                    // forceLtr true always gives Ltr and rows without an icon; otherwise the
                    // direction is Rtl when rtl is true, else Ltr, and rows get the icon, e.g.
                    // forceLtr false with rtl true gives Rtl rows with icons.
                    if (badgeOrLtr) {
                        composer.Q(579528542)
                        K.d_2.a(
                            v0.g0_2.l.a(ltr),
                            S.f_2.b(-95669960, ItemRowContent(items, palette, amount), composer),
                            composer,
                            56
                        )
                        composer.p(false)
                    } else {
                        composer.Q(580335999)
                        K.d_2.a(
                            v0.g0_2.l.a(if (busyOrRtl) P0.k_2.Rtl else ltr),
                            S.f_2.b(1829604097, ItemRowWithIconContent(items, palette, amount, callbackOrIcon as I0.e_2), composer),
                            composer,
                            56
                        )
                        composer.p(false)
                    }
                    // Ends the padded column started above.
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
