package app.ui3

import android.content.Context
import app.account.Account
import app.compose.SettingsComponents
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.LanguageOptions
import app.ime.ui.compose.ComposeHelpers
import app.language.SelectLanguageAction
import app.options.ToggleOptionContent

/**
 * One invokable backs three composable slots. The constructor used fixes kind, which picks the
 * branch in invoke. Each branch casts item, callback and context to the types its constructor
 * accepts, so a mismatch throws ClassCastException.
 */
class ComposableSlot : (Any?, Any?) -> Any? {
    val kind: Int
    val settings: LanguageEngine
    val item: Any
    val callback: Any
    val context: Any

    /**
     * Kind 1 takes an item of type K.c0_2 whose value must be an ImeSettingsSnapshot. The callback
     * and context feed the content lambdas of the two switch rows.
     */
    constructor(settings: LanguageEngine, item: K.c0_2, callback: ime.bar.M_2, context: I0.e_2) {
        kind = 1
        this.settings = settings
        this.item = item
        this.callback = callback
        this.context = context
    }

    /**
     * p1 is the composer and p2 an Int flag word. Every branch returns Unit.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val empty = K.l_2.a
        when (kind) {
            0 -> {
                val composer = p1 as K.p_2
                // The body is skipped, with composer.L() called instead, only when the low two
                // bits of p2 equal 2 and composer.x() returns true. For example, p2 = 6 gives 6
                // and 3 = 2, so x() decides.
                if (((p2 as Number).toInt() and 3) != 2 || !composer.x()) {
                    val item = item as Account
                    val phoneMasked = item.phoneMasked
                    // This opens a group that the composer.p(false) below closes, with the handler
                    // lookup between them.
                    composer.Q(-1668866408)
                    val store = callback as h3.c_2
                    val changed = composer.h(store) or composer.h(settings)
                    val context = context as Context
                    val changed2 = changed or composer.h(context)
                    var rememberedValue = composer.G()
                    // A new RemoveHandler is built only when store, settings or context reported a
                    // change, or when the slot still holds the K.l_2.a marker. Otherwise the
                    // stored one is reused.
                    if (changed2 || rememberedValue === empty) {
                        rememberedValue = RemoveHandler(store, settings, context, 0)
                        composer.a0(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val removeHandler = rememberedValue as (Any?) -> Any?
                    composer.p(false)
                    m0.c_2.o(phoneMasked, item.nickname, removeHandler, composer, 0)
                    val stringResource = app.ezn.E.k(2131427348, composer)
                    val inviteCode = item.inviteCode
                    // When Z2.m_2.G0 returns true for the invite code, a dash is shown in its
                    // place.
                    val inviteText = if (Z2.m_2.G0(inviteCode)) "—" else inviteCode
                    var badgeIcon = m0.c_2.e
                    // The icon is kept in m0.c_2.e, so the paths below are built only while that
                    // field is null. Later calls reuse it.
                    if (badgeIcon == null) {
                        // Outlined badge icon, built once and cached
                        val builder = j0.d_2("Outlined.Badge", false)
                        val fillType = app.ezn.B_2.a
                        val black = d0.s_2.b
                        val fill = app.config.O_2(black)
                        val nodes = ArrayList<Any?>(32)
                        nodes.add(j0.l_2(14.0f, 12.0f))
                        nodes.add(j0.p_2(4.0f))
                        nodes.add(j0.t_2(1.5f))
                        nodes.add(j0.p_2(-4.0f))
                        val close = j0.h_2.b
                        nodes.add(close)
                        j0.d_2.a(builder, nodes, fill)
                        val fill2 = app.config.O_2(black)
                        val nodes2 = ArrayList<Any?>(32)
                        nodes2.add(j0.l_2(14.0f, 15.0f))
                        nodes2.add(j0.p_2(4.0f))
                        nodes2.add(j0.t_2(1.5f))
                        nodes2.add(j0.p_2(-4.0f))
                        nodes2.add(close)
                        j0.d_2.a(builder, nodes2, fill2)
                        val fill3 = app.config.O_2(black)
                        val path = K.V0_2(2)
                        path.k(20.0f, 7.0f)
                        path.h(-5.0f)
                        path.p(4.0f)
                        path.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.h(-2.0f)
                        path.d(9.9f, 2.0f, 9.0f, 2.9f, 9.0f, 4.0f)
                        path.q(3.0f)
                        path.g(4.0f)
                        path.d(2.9f, 7.0f, 2.0f, 7.9f, 2.0f, 9.0f)
                        path.q(11.0f)
                        path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.h(16.0f)
                        path.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.p(9.0f)
                        path.d(22.0f, 7.9f, 21.1f, 7.0f, 20.0f, 7.0f)
                        path.c()
                        path.k(11.0f, 7.0f)
                        path.p(4.0f)
                        path.h(2.0f)
                        path.q(3.0f)
                        path.q(2.0f)
                        path.h(-2.0f)
                        path.p(7.0f)
                        path.c()
                        path.k(20.0f, 20.0f)
                        path.g(4.0f)
                        path.p(9.0f)
                        path.h(5.0f)
                        path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.h(2.0f)
                        path.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.h(5.0f)
                        path.p(20.0f)
                        path.c()
                        j0.d_2.a(builder, path.d, fill3)
                        val fill4 = app.config.O_2(black)
                        val nodes3 = ArrayList<Any?>(32)
                        nodes3.add(j0.l_2(9.0f, 13.5f))
                        nodes3.add(j0.r_2(-1.5f, 0.0f))
                        nodes3.add(j0.n_2(3.0f))
                        nodes3.add(j0.n_2(-3.0f))
                        j0.d_2.a(builder, nodes3, fill4)
                        val fill5 = app.config.O_2(black)
                        val path2 = A.k_2.d(11.08f, 16.18f)
                        path2.d(10.44f, 15.9f, 9.74f, 15.75f, 9.0f, 15.75f)
                        path2.n(-1.44f, 0.15f, -2.08f, 0.43f)
                        path2.d(6.36f, 16.42f, 6.0f, 16.96f, 6.0f, 17.57f)
                        path2.p(18.0f)
                        path2.h(6.0f)
                        path2.q(-0.43f)
                        path2.d(12.0f, 16.96f, 11.64f, 16.42f, 11.08f, 16.18f)
                        path2.c()
                        j0.d_2.a(builder, path2.d, fill5)
                        badgeIcon = builder.b()
                        m0.c_2.e = badgeIcon
                    }
                    ComposeHelpers.SettingItem(stringResource, null, badgeIcon, inviteText, null, null, composer, 0, 50)
                } else {
                    composer.L()
                }
                return unit
            }
            1 -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.x()) {
                    val stringResource2 = app.ezn.E.k(2131428013, composer)
                    var sendIcon = T2.a_2.a
                    // The send icon is cached the same way, in T2.a_2.a. Its builder gets true
                    // where the other two icons get false.
                    if (sendIcon == null) {
                        // Send icon, built once and cached
                        val builder = j0.d_2("AutoMirrored.Outlined.Send", true)
                        val fillType = app.ezn.B_2.a
                        val fill = app.config.O_2(d0.s_2.b)
                        val path = K.V0_2(2)
                        path.k(4.01f, 6.03f)
                        path.j(7.51f, 3.22f)
                        path.j(-7.52f, -1.0f)
                        path.j(0.01f, -2.22f)
                        path.l(7.5f, 8.72f)
                        path.i(4.0f, 17.97f)
                        path.q(-2.22f)
                        path.j(7.51f, -1.0f)
                        path.k(2.01f, 3.0f)
                        path.i(2.0f, 10.0f)
                        path.j(15.0f, 2.0f)
                        path.j(-15.0f, 2.0f)
                        path.j(0.01f, 7.0f)
                        path.i(23.0f, 12.0f)
                        path.i(2.01f, 3.0f)
                        path.c()
                        j0.d_2.a(builder, path.d, fill)
                        sendIcon = builder.b()
                        T2.a_2.a = sendIcon
                    }
                    val state = item as K.c0_2
                    // This is read on every pass, so the switch follows the current snapshot.
                    val value = (state.value as ImeSettingsSnapshot).sendEnabled
                    composer.Q(-325805766)
                    val changed3 = composer.h(settings)
                    var rememberedValue2 = composer.G()
                    // The handler is rebuilt only when settings reported a change or the slot
                    // holds the marker. The 3 here and the 4 below are the only difference between
                    // the two handlers.
                    if (changed3 || rememberedValue2 === empty) {
                        rememberedValue2 = SendHandler(settings, 3)
                        composer.a0(rememberedValue2)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val sendHandler = rememberedValue2 as (Any?) -> Any?
                    composer.p(false)
                    ComposeHelpers.SwitchRow(stringResource2, value, null, null, sendIcon, sendHandler, S.f_2.b(-1671714164, SwitchRowContent(callback as ime.bar.M_2, state, 0), composer), composer, 1572864)
                    val stringResource3 = app.ezn.E.k(2131427989, composer)
                    var textFieldIcon = z3.l_2.g
                    // The text fields icon is cached in z3.l_2.g like the other icons.
                    if (textFieldIcon == null) {
                        // Text fields icon, built once and cached
                        val builder = j0.d_2("Outlined.TextFields", false)
                        val fillType = app.ezn.B_2.a
                        val fill = app.config.O_2(d0.s_2.b)
                        val path = K.V0_2(2)
                        path.k(2.5f, 4.0f)
                        path.q(3.0f)
                        path.h(5.0f)
                        path.q(12.0f)
                        path.h(3.0f)
                        path.i(10.5f, 7.0f)
                        path.h(5.0f)
                        path.i(15.5f, 4.0f)
                        path.h(-13.0f)
                        path.c()
                        path.k(21.5f, 9.0f)
                        path.h(-9.0f)
                        path.q(3.0f)
                        path.h(3.0f)
                        path.q(7.0f)
                        path.h(3.0f)
                        path.q(-7.0f)
                        path.h(3.0f)
                        path.i(21.5f, 9.0f)
                        path.c()
                        j0.d_2.a(builder, path.d, fill)
                        textFieldIcon = builder.b()
                        z3.l_2.g = textFieldIcon
                    }
                    val value2 = (state.value as ImeSettingsSnapshot).textFieldsEnabled
                    composer.Q(-325785954)
                    val changed = composer.h(settings)
                    var rememberedValue3 = composer.G()
                    if (changed || rememberedValue3 === empty) {
                        rememberedValue3 = SendHandler(settings, 4)
                        composer.a0(rememberedValue3)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val sendHandler2 = rememberedValue3 as (Any?) -> Any?
                    composer.p(false)
                    ComposeHelpers.SwitchRow(stringResource3, value2, null, null, textFieldIcon, sendHandler2, S.f_2.b(192523061, ToggleOptionContent(context as I0.e_2, 2, state), composer), composer, 1572864)
                } else {
                    composer.L()
                }
                return unit
            }
            else -> {
                val composer = p1 as K.p_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.x()) {
                    // Kind 2 builds one node and lists every supported language inside it.
                    val modifierObj = j2.p_2.o(androidx.compose.foundation.layout.c_2.c(W.n_2.a, 1.0f), j2.p_2.k(composer))
                    val measurePolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val currentCompoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materializeModifier = W.a_2.d(composer, modifierObj)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    // When composer.O is true a new node is created from nodeFactory. Otherwise
                    // composer.d0() is called instead.
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, measurePolicy)
                    K.d_2.S(composer, u0.j_2.e, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    // The compound key hash is written only for a newly created node, or when the
                    // stored value differs from the current one.
                    if (composer.O || composer.G() != currentCompoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(currentCompoundKeyHash, composer, currentCompoundKeyHash, setCompoundKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materializeModifier)
                    composer.Q(-1044635481)
                    @Suppress("UNCHECKED_CAST")
                    for (language in LanguageOptions.supportedLanguages as ArrayList<String>) {
                        // This is plain string equality, so only entries equal to item show as
                        // selected. Duplicates in the list would all match.
                        val selected = language == (item as String)
                        composer.Q(-398025818)
                        val changed4 = composer.h(settings) or composer.f(language)
                        @Suppress("UNCHECKED_CAST")
                        val callback2 = callback as () -> Any?
                        val changed = changed4 or composer.f(callback2)
                        val context2 = context as Context
                        val changed2 = changed or composer.h(context2)
                        var rememberedValue4 = composer.G()
                        // Each option keeps its own SelectLanguageAction, rebuilt when settings,
                        // the language, the callback or the context changed.
                        if (changed2 || rememberedValue4 === empty) {
                            rememberedValue4 = SelectLanguageAction(settings, language, callback2, context2, 5)
                            composer.a0(rememberedValue4)
                        }
                        @Suppress("UNCHECKED_CAST")
                        val selectAction = rememberedValue4 as () -> Any?
                        composer.p(false)
                        SettingsComponents.SelectableOption(selected, selectAction, null, false, null, S.f_2.b(737282494, TextLabelContent(language, 2), composer), composer, 196608, 28)
                    }
                    // This closes the group opened with -1044635481. The p(true) that follows
                    // closes the node begun with composer.U().
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.L()
                }
                return unit
            }
        }
    }

    /**
     * Kind 0 shows the account row, the invite code and the badge icon.
     */
    constructor(item: Account, callback: h3.c_2, settings: LanguageEngine, context: Context) {
        kind = 0
        this.item = item
        this.callback = callback
        this.settings = settings
        this.context = context
    }

    /**
     * In kind 2, item is the selected language, compared against each supported language.
     */
    constructor(item: String, settings: LanguageEngine, callback: () -> Any?, context: Context) {
        kind = 2
        this.item = item
        this.settings = settings
        this.callback = callback
        this.context = context
    }
}
