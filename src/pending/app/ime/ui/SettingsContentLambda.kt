/*
 * Builds pieces of the keyboard app's settings and setup UI as a two-argument function whose
 * behaviour is fixed at construction by caseIndex. Each call dispatches on that index to one of
 * eleven blocks, which reads its inputs from the three untyped fields first, second and third.
 * Every block casts the first argument to K.p_2 and the second to a Number. When the low two bits
 * of that number equal 2 and x() returns true, the block only calls L(). Callbacks are created and
 * handed to a0 only when a guarding check is true or G() returns K.l_2.a; otherwise the object
 * from G() is reused. Case 8 checks only K.l_2.a.
 */
package app.ime.ui

import app.ai.DeferredAction
import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import buttons.Buttons
import cn.alsano.ime.app.MainActivity
import app.compose.BackupSpacing
import app.compose.SettingsComponents
import app.compose.TaggedContent
import components.TextColorType
import app.translate.ui.TranslateScreens
import extraicons.ExtraIcons
import app.ui.AppUiKt
import app.keyboard.ui.KeyboardComposables
import kotlin.reflect.KFunction
import language.LanguageLabelAction
import app.ui2.PermissionFlow
import permissions.PermissionItem
import app.ui3.DeviceSyncAction
import screens.GraphUpdateBlock
import app.ui3.PreferenceChangeHandler
import app.ui3.ResetInputAction
import app.ui3.SectionContent
import app.ui3.SettingsCallback
import app.ui3.SettingsListBuilder
import app.ui3.SettingsPrefSetter
import screens.SettingsToggleSetter
import screens.SetupState
import screens.StateResetAction
import app.ui3.ViewModelCollector
import settings.AppGraph
import app.ime.HapticStrength
import app.ime.ImeSettingsSnapshot
import app.ime.LocaleUtils
import settings.SettingsStore
import app.bridge.AppUiHelpers
import stats.StreakInfo
import work.ForegroundTask
import text.LabelText
import ime.bar.KeyboardStyle
import app.keyboard.util.AppUtils
import ime.ui.compose.EntryFactory
import ime.ui.compose.ImeUiHelpers

/**
 * Holds a case number plus three untyped payloads whose meaning differs per case. Each block casts
 * the fields to the types it expects, so a payload of the wrong type fails with a cast exception
 * when invoke runs, not when the object is built.
 */
class SettingsContentLambda : (Any?, Any?) -> Any? {
    /**
     * Selects the branch taken by invoke. The first two constructors fix it at 8 and 9. The third
     * accepts any value, and anything outside 0 to 9 falls into the else branch that lists
     * languages.
     */
    @JvmField
    val caseIndex: Int

    /**
     * first, second and third are read only inside invoke. For example, case 0 expects first to
     * hold a K.c0_2 whose value is an ImeSettingsSnapshot, second a MainActivity and third a
     * MainScreenState.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(first: K.c0_2<*>, second: K.c0_2<*>, third: K.c0_2<*>) {
        // Used for case 8, where all three values must be K.c0_2 holders. That case later passes
        // them to StateResetAction in the order first, second, third.
        caseIndex = 8
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Parameter names differ from their positions here. The second argument is stored in third and
     * the AppGraph in second, which matches how case 9 reads second as the graph and third as the
     * holder given to SettingsCallback.
     */
    constructor(first: K.c0_2<*>, third: K.c0_2<*>, second: AppGraph) {
        caseIndex = 9
        this.second = second
        this.first = first
        this.third = third
    }

    /**
     * Arguments arrive as second, third, first and then the index. A caller filling this
     * constructor positionally must therefore put the value meant for first in the third slot.
     */
    constructor(second: Any?, third: Any?, first: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.second = second
        this.third = third
        this.first = first
    }

    /**
     * The result is always Unit; all visible work happens through calls on p1. p2 must be a
     * non-null Number, or the !! in every branch throws NullPointerException before anything is
     * emitted.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = p1 as K.p_2
                // Masking with 0x3 keeps the two lowest bits of p2. For example, p2 = 6 gives 6
                // and 3 = 2, so if x() also returns true only L() runs. p2 = 7 gives 3, so the
                // full body always runs.
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The value obtained with AndroidCompositionLocals_androidKt.b is cast
                    // straight to Context, and that Context feeds both the IME status checks and
                    // the flow built below.
                    val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
                    val stateHolder = first as K.c0_2<*>
                    val uiState = (stateHolder.value as ImeSettingsSnapshot).keyboard
                    val mainActivity = second as MainActivity
                    val uiState2 = mainActivity.graph
                    composer.Q(1031366586)
                    // Uses the non-short-circuit or, so all three f() calls run on every pass even
                    // when an earlier one already returned true.
                    val changed = composer.f(uiState2) or composer.f(context) or composer.f(uiState)
                    val key = composer.G()
                    // The setup state is recomputed when the graph, Context or keyboard snapshot
                    // check is true, or when G() returns K.l_2.a. Otherwise the value stored
                    // earlier through a0 is reused without calling AppUtils again.
                    val keyboardLayout = if (changed || key === K.l_2.a) {
                        val enabled = AppUtils.isOwnImeEnabled(context)
                        val isDefault = AppUtils.isOwnImeDefault(context)
                        // A keyboard that needs a pack is only ready once that pack is installed.
                        val packReady = if (uiState.requiresPack) {
                            mainActivity.graph.packManager.isInstalled(uiState.packId)
                        } else true
                        // selectKeyboardLayout combines the enabled, default and pack flags with
                        // the keyboard snapshot. Its result must be a SetupState, because the cast
                        // right after this block assumes it.
                        val screenFor = AppUtils.selectKeyboardLayout(enabled, isDefault, packReady, uiState)
                        composer.a0(screenFor)
                        screenFor
                    } else key
                    // The same computed SetupState is passed to K.d_2.v together with the flow, so
                    // it is available before the flow is consulted.
                    val setupState = keyboardLayout as SetupState
                    composer.p(false)
                    val uiState3 = mainActivity.graph
                    composer.Q(1031381945)
                    val changed2 = composer.f(uiState3) or composer.f(context)
                    val key2 = composer.G()
                    // The flow chain is rebuilt only when the graph or Context check is true or
                    // G() returns K.l_2.a. A pass with the same graph and Context therefore keeps
                    // the same flow object.
                    val stateHolderFlow = if (changed2 || key2 === K.l_2.a) {
                        val graph = mainActivity.graph
                        // ForegroundTask wraps the SettingsStore observation of graph.settings. It
                        // then feeds a ViewModelCollector with index 0, whose output is wrapped
                        // with GraphUpdateBlock in a second ViewModelCollector with index 1 before
                        // going to app.buffer.F.g.
                        val foregroundTask = ForegroundTask(2, SettingsStore.observe(graph.settings))
                        val viewModelCollector = ViewModelCollector(foregroundTask, 0, graph)
                        val graphUpdateBlock = GraphUpdateBlock(graph, null)
                        val stateFlow = app.buffer.F.g(ViewModelCollector(graphUpdateBlock, 1, viewModelCollector))
                        val deviceSyncAction = DeviceSyncAction(null, graph, context)
                        // DeviceSyncAction, built from the graph and Context, is passed to g3.o_2
                        // together with the settings-derived flow. The -2 and e3.a_2.SUSPEND
                        // arguments go along unchanged.
                        val combinedFlow = app.buffer.F.g(
                            g3.o_2(deviceSyncAction, stateFlow, H2.j_2.d, -2, e3.a_2.SUSPEND),
                        )
                        composer.a0(combinedFlow)
                        combinedFlow
                    } else key2
                    val stateHolderFlow2 = stateHolderFlow as f3.g_2<*>
                    composer.p(false)
                    // mutableState's value is cast to SetupState in both branches below, so the
                    // flow and the initial value must both yield SetupState objects.
                    val mutableState = K.d_2.v(stateHolderFlow2, setupState, null, composer, 0, 2)
                    // The main screen is shown only when both setupSeen and setupConfirmed are
                    // true in the current snapshot. If either is false, for example seen but not
                    // yet confirmed, the setup screen branch runs instead.
                    if ((stateHolder.value as ImeSettingsSnapshot).setupSeen &&
                        (stateHolder.value as ImeSettingsSnapshot).setupConfirmed
                    ) {
                        // The two branches call Q with different keys, 1908606176 here and
                        // 1908346644 below. Each branch is followed by its own p(false) before
                        // leaving.
                        composer.Q(1908606176)
                        val graph3 = mainActivity.graph
                        val uiState4 = stateHolder.value as ImeSettingsSnapshot
                        val value = mutableState.value as SetupState
                        // eventBus is built from the activity's screenChannel through f3.d_2 and
                        // is handed to MainScreen as its event source argument.
                        val eventBus = f3.d_2(mainActivity.screenChannel)
                        composer.Q(1031409566)
                        val z4 = composer.h(mainActivity)
                        var rememberedValue = composer.G()
                        if (z4 || rememberedValue === K.l_2.a) {
                            // ReferenceInvoker with index 1 is kept across passes while
                            // h(mainActivity) is false and G() is not K.l_2.a. The setup branch
                            // builds the same type with index 0.
                            rememberedValue = ReferenceInvoker(mainActivity, 1)
                            composer.a0(rememberedValue)
                        }
                        val action = rememberedValue as () -> Unit
                        composer.p(false)
                        composer.Q(1031411997)
                        val mainActivity2 = second as MainActivity
                        val z5 = composer.h(mainActivity2)
                        var rememberedValue2 = composer.G()
                        if (z5 || rememberedValue2 === K.l_2.a) {
                            // The bound reference to finish on the activity read from second is
                            // stored as a KFunction and then cast to () -> Unit. Invoking that
                            // callback finishes the activity.
                            rememberedValue2 = mainActivity2::finish
                            composer.a0(rememberedValue2)
                        }
                        val action2 = rememberedValue2 as KFunction<*>
                        composer.p(false)
                        val action3 = action2 as () -> Unit
                        // MainScreen receives third cast to MainScreenState, so any caller
                        // building case 0 must put that state object in third.
                        AppUiKt.MainScreen(
                            graph3,
                            uiState4,
                            value,
                            third as MainScreenState,
                            eventBus,
                            action,
                            action3,
                            composer,
                            0,
                        )
                        composer.p(false)
                    } else {
                        composer.Q(1908346644)
                        val graph4 = mainActivity.graph
                        val uiState5 = mutableState.value as SetupState
                        composer.Q(1031395906)
                        val z6 = composer.h(mainActivity)
                        var rememberedValue3 = composer.G()
                        if (z6 || rememberedValue3 === K.l_2.a) {
                            rememberedValue3 = ReferenceInvoker(mainActivity, 0)
                            composer.a0(rememberedValue3)
                        }
                        val action4 = rememberedValue3 as () -> Unit
                        composer.p(false)
                        // SetupScreen gets mutableState's SetupState rather than the snapshot's
                        // flags, together with the graph and the index 0 ReferenceInvoker.
                        AppUiHelpers.SetupScreen(graph4, uiState5, action4, composer, 0)
                        composer.p(false)
                    }
                }
            }
            1 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The row title is resolved from the titleRes of the PermissionItem held in
                    // second. Title and colour are then read through the typography and colour
                    // locals.
                    val stringResource = app.ezn.E.k((second as PermissionItem).titleRes, composer)
                    val typographyLocal = H.z2_2.a
                    val textStyle = (composer.k(typographyLocal) as H.y2_2).l
                    val colorsLocal = H.J_2.a
                    val textColor = (composer.k(colorsLocal) as H.H_2).s
                    // 220f is passed in the same argument position to both labels in this row, so
                    // the title and the optional second label share the value.
                    val maxWidth = 220f
                    LabelText.label(
                        stringResource,
                        null,
                        textColor,
                        textStyle,
                        null,
                        maxWidth,
                        0,
                        composer, 196608, 82,
                    )
                    composer.Q(-1898918783)
                    val mutableState = first as K.c0_2<*>
                    // The second label is added only while first holds true. first must hold a
                    // Boolean, because a null or non-Boolean value fails this cast.
                    if (mutableState.value as Boolean) {
                        val stringResource2 = app.ezn.E.k(2131427930, composer)
                        val textStyle2 = (composer.k(typographyLocal) as H.y2_2).l
                        LabelText.label(
                            stringResource2,
                            null,
                            (composer.k(colorsLocal) as H.H_2).w,
                            textStyle2,
                            null,
                            maxWidth,
                            0,
                            composer, 196608, 82,
                        )
                    }
                    composer.p(false)
                    // Inserts vertical space of BackupSpacing.spacerHeight between the labels and
                    // the button below.
                    r.c_2.b(
                        composer,
                        androidx.compose.foundation.layout.c_2.d(W.n_2.a, BackupSpacing.spacerHeight),
                    )
                    val stringResource3 = app.ezn.E.k(2131427927, composer)
                    composer.Q(-1898904348)
                    val permissionFlow = third as PermissionFlow
                    val changed = composer.h(permissionFlow)
                    val rememberedValue = composer.G()
                    val action = if (changed || rememberedValue === K.l_2.a) {
                        // DeferredAction receives permissionFlow, index 2 and the same first
                        // holder that decides whether the second label appears. It is rebuilt only
                        // when h(permissionFlow) is true or G() returns K.l_2.a.
                        val deferredAction = DeferredAction(permissionFlow, 2, mutableState)
                        composer.a0(deferredAction)
                        deferredAction
                    } else rememberedValue
                    val action2 = action as () -> Unit
                    composer.p(false)
                    // The button uses the OUTLINE colour type, and the callback is the
                    // DeferredAction built just above.
                    Buttons.settingsButton(
                        stringResource3,
                        action2,
                        null,
                        TextColorType.OUTLINE,
                        false,
                        false,
                        true,
                        false,
                        null,
                        composer, 1575936, 436,
                    )
                }
            }
            2 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Builds two actions from the same scope, graph and context that differ only
                    // in the SettingsListBuilder index, 0 then 1. They are handed to runEffect and
                    // runSecondaryEffect in that order.
                    composer.Q(-1668807243)
                    val scope = second as h3.c_2
                    val changed = composer.h(scope)
                    val graph = third as AppGraph
                    // Uses the non-short-circuit or, so all three h() calls run on every pass.
                    val z8 = changed or composer.h(graph)
                    val context = first as Context
                    val changed2 = z8 or composer.h(context)
                    val rememberedValue2 = composer.G()
                    val action = if (changed2 || rememberedValue2 === K.l_2.a) {
                        val pref = SettingsListBuilder(scope, graph, context, 0)
                        composer.a0(pref)
                        pref
                    } else rememberedValue2
                    val action2 = action as () -> Unit
                    composer.p(false)
                    TranslateScreens.runEffect(action2, composer, 0)
                    composer.Q(-1668796237)
                    // The second action repeats the three h() calls rather than reusing the first
                    // result, so each action is gated by its own checks.
                    val z = composer.h(scope) or
                            composer.h(graph) or composer.h(context)
                    val rememberedValue3 = composer.G()
                    val action4 = if (z || rememberedValue3 === K.l_2.a) {
                        val task = SettingsListBuilder(scope, graph, context, 1)
                        composer.a0(task)
                        task
                    } else rememberedValue3
                    val action5 = action4 as () -> Unit
                    composer.p(false)
                    TranslateScreens.runSecondaryEffect(action5, composer, 0)
                }
            }
            3 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Three TaggedContent options are built with the tags system, light and dark.
                    // Each pairs a title string with SectionContent for keyboardStyle, using
                    // indices 0, 1 and 2.
                    val stringResource = app.ezn.E.k(2131428065, composer)
                    val keyboardStyle = third as KeyboardStyle
                    val composableLambda = S.f_2.b(
                        -1442395074, SectionContent(keyboardStyle, 0),
                        composer,
                    )
                    val systemOption = TaggedContent("system", stringResource, composableLambda)
                    val stringResource2 = app.ezn.E.k(2131428064, composer)
                    val composableLambda2 = S.f_2.b(
                        1041005021, SectionContent(keyboardStyle, 1),
                        composer,
                    )
                    val lightOption = TaggedContent("light", stringResource2, composableLambda2)
                    val stringResource3 = app.ezn.E.k(2131428063, composer)
                    val composableLambda3 = S.f_2.b(
                        -770562180, SectionContent(keyboardStyle, 2),
                        composer,
                    )
                    val darkOption = TaggedContent("dark", stringResource3, composableLambda3)
                    val list = listOf(systemOption, lightOption, darkOption)
                    // The snapshot's themeMode is passed as the current value next to the list
                    // whose tags are system, light and dark.
                    val str = ((first as K.c0_2<*>).value as ImeSettingsSnapshot).themeMode
                    val modifier = androidx.compose.foundation.layout.b_2.d(W.n_2.a, BackupSpacing.sectionPadding)
                    composer.Q(2101468794)
                    val graph = second as AppGraph
                    val changed3 = composer.h(graph)
                    val rememberedValue4 = composer.G()
                    val backspaceListener = if (changed3 || rememberedValue4 === K.l_2.a) {
                        // SettingsPrefSetter with index 0 is the callback handed to the selector.
                        // It is rebuilt only when h(graph) is true or G() returns K.l_2.a.
                        val settingsEntry = SettingsPrefSetter(graph, 0)
                        composer.a0(settingsEntry)
                        settingsEntry
                    } else rememberedValue4
                    val backspaceListener2 = backspaceListener as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.optionSelector(
                        list,
                        str,
                        modifier,
                        backspaceListener2,
                        composer, 384, 0,
                    )
                }
            }
            4 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    val stringResource = app.ezn.E.k(2131428283, composer)
                    val stateHolder = first as K.c0_2<*>
                    var streakInfo = second as StreakInfo?
                    if (streakInfo == null || !(stateHolder.value as ImeSettingsSnapshot).streakEnabled) {
                        streakInfo = null
                    }
                    composer.Q(1789037343)
                    // When a streak remains, its days value is formatted into resource 2131428280
                    // through app.ezn.E.l. Otherwise null is passed to the switch row.
                    val stringResource2 = if (streakInfo == null) null else app.ezn.E.l(
                        2131428280,
                        arrayOf<Any?>(streakInfo.days),
                        composer,
                    )
                    composer.p(false)
                    // The icon is built once and cached for later compositions.
                    var outlined = ExtraIcons.localFireDepartment
                    if (outlined == null) {
                        // The path commands are applied to K.V0_2(2) and then added to the builder
                        // with fillBrush. The result of b() is stored in
                        // ExtraIcons.localFireDepartment so that later passes skip this block.
                        val imageVectorBuilder = j0.d_2("Outlined.LocalFireDepartment", false)
                        val fillBrush = app.config.O_2(d0.s_2.b)
                        K.V0_2(2).apply {
                            k(16.0f, 6.0f)
                            j(-0.44f, 0.55f)
                            e(-0.42f, 0.52f, -0.98f, 0.75f, -1.54f, 0.75f)
                            d(13.0f, 7.3f, 12.0f, 6.52f, 12.0f, 5.3f)
                            p(2.0f)
                            e(0.0f, 0.0f, -8.0f, 4.0f, -8.0f, 11.0f)
                            e(0.0f, 4.42f, 3.58f, 8.0f, 8.0f, 8.0f)
                            n(8.0f, -3.58f, 8.0f, -8.0f)
                            d(20.0f, 10.04f, 18.39f, 7.38f, 16.0f, 6.0f)
                            c()
                            k(12.0f, 19.0f)
                            e(-1.1f, 0.0f, -2.0f, -0.87f, -2.0f, -1.94f)
                            e(0.0f, -0.51f, 0.2f, -0.99f, 0.58f, -1.36f)
                            j(1.42f, -1.4f)
                            j(1.43f, 1.4f)
                            d(13.8f, 16.07f, 14.0f, 16.55f, 14.0f, 17.06f)
                            d(14.0f, 18.13f, 13.1f, 19.0f, 12.0f, 19.0f)
                            c()
                            k(15.96f, 17.5f)
                            i(15.96f, 17.5f)
                            e(0.04f, -0.36f, 0.22f, -1.89f, -1.13f, -3.22f)
                            j(0.0f, 0.0f)
                            i(12.0f, 11.5f)
                            j(-2.83f, 2.78f)
                            j(0.0f, 0.0f)
                            e(-1.36f, 1.34f, -1.17f, 2.88f, -1.13f, 3.22f)
                            d(6.79f, 16.4f, 6.0f, 14.79f, 6.0f, 13.0f)
                            e(0.0f, -3.16f, 2.13f, -5.65f, 4.03f, -7.25f)
                            e(0.23f, 1.99f, 1.93f, 3.55f, 3.99f, 3.55f)
                            e(0.78f, 0.0f, 1.54f, -0.23f, 2.18f, -0.66f)
                            d(17.34f, 9.78f, 18.0f, 11.35f, 18.0f, 13.0f)
                            d(18.0f, 14.79f, 17.21f, 16.4f, 15.96f, 17.5f)
                            c()
                            j0.d_2.a(imageVectorBuilder, d, fillBrush)
                        }
                        outlined = imageVectorBuilder.b()
                        ExtraIcons.localFireDepartment = outlined
                    }
                    // The switch state comes from the snapshot flag, not from streakInfo. The
                    // switch therefore reflects the setting even when no streak exists.
                    val streakEnabled = (stateHolder.value as ImeSettingsSnapshot).streakEnabled
                    composer.Q(1789045654)
                    val graph = third as AppGraph
                    val changed4 = composer.h(graph)
                    val rememberedValue5 = composer.G()
                    val backspaceListener3 = if (changed4 || rememberedValue5 === K.l_2.a) {
                        // SettingsPrefSetter with index 16 is the switch callback. It is rebuilt
                        // only when h(graph) is true or G() returns K.l_2.a.
                        val settingsEntry2 = SettingsPrefSetter(graph, 16)
                        composer.a0(settingsEntry2)
                        settingsEntry2
                    } else rememberedValue5
                    val backspaceListener4 = backspaceListener3 as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.switchRow(
                        stringResource,
                        streakEnabled,
                        null,
                        outlined,
                        stringResource2,
                        backspaceListener4,
                        composer, 0, 4,
                    )
                }
            }
            5 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    val modifier = androidx.compose.foundation.layout.b_2.d(W.n_2.a, BackupSpacing.contentPadding)
                    // Emits the column node that holds the content below.
                    val measurePolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val compoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materialized = W.a_2.d(composer, modifier)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    // The O flag decides between l(nodeFactory) and d0(). After that, the measure
                    // policy, locals map and materialised modifier are passed to K.d_2.S in a
                    // fixed order.
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, measurePolicy)
                    K.d_2.S(composer, u0.j_2.e, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    // The hash step runs when O is true or when the value from G() differs from
                    // compoundKeyHash.
                    if (composer.O || composer.G() != compoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(compoundKeyHash, composer, compoundKeyHash, setCompoundKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    val stringResource = app.ezn.E.k(2131427620, composer)
                    composer.Q(1996115983)
                    // second and third must both be Strings. Together with the Context in first,
                    // they feed ResetInputAction with index 1, which is rebuilt when any of the
                    // three checks is true.
                    val firstValue = second as String
                    val changed = composer.f(firstValue)
                    val secondValue = third as String
                    val z2 = changed or composer.f(secondValue)
                    val context = first as Context
                    val z4 = z2 or composer.h(context)
                    val rememberedValue = composer.G()
                    val action = if (z4 || rememberedValue === K.l_2.a) {
                        val task2 = ResetInputAction(firstValue, secondValue, context, 1)
                        composer.a0(task2)
                        task2
                    } else rememberedValue
                    val action2 = action as () -> Unit
                    composer.p(false)
                    // The button gets ResetInputAction as its callback and a modifier built from
                    // W.n_2.a and 1.0f. No colour type is passed here, unlike the permission and
                    // message rows.
                    Buttons.settingsButton(
                        stringResource,
                        action2,
                        androidx.compose.foundation.layout.c_2.c(W.n_2.a, 1.0f),
                        null,
                        false,
                        false,
                        false,
                        false,
                        null,
                        composer, 384, 504,
                    )
                    // p(true) here follows the U() call made before the node setup. The inner Q
                    // call was already followed by its own p(false).
                    composer.p(true)
                }
            }
            6 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Only the fourth of the four values is non-zero, set to
                    // BackupSpacing.sectionPadding. The trailing 7 is passed along with it.
                    val padding = androidx.compose.foundation.layout.b_2.h(
                        W.n_2.a,
                        0.0f,
                        0.0f,
                        0.0f,
                        BackupSpacing.sectionPadding,
                        7,
                    )
                    // Emits the column node that holds the content below.
                    val measurePolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val compoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materialized = W.a_2.d(composer, padding)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, measurePolicy)
                    K.d_2.S(composer, u0.j_2.e, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != compoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(compoundKeyHash, composer, compoundKeyHash, setCompoundKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    val stringResource = app.ezn.E.k(2131428073, composer)
                    // The icon is built once and cached for later compositions.
                    var vibration = KeyboardComposables.vibration
                    if (vibration == null) {
                        // Same caching as the streak icon. The path commands are built once, and
                        // the result is stored in KeyboardComposables.vibration for later passes.
                        val imageVectorBuilder = j0.d_2("Outlined.Vibration", false)
                        val fillBrush = app.config.O_2(d0.s_2.b)
                        K.V0_2(2).apply {
                            k(0.0f, 15.0f)
                            h(2.0f)
                            i(2.0f, 9.0f)
                            i(0.0f, 9.0f)
                            q(6.0f)
                            c()
                            k(3.0f, 17.0f)
                            h(2.0f)
                            i(5.0f, 7.0f)
                            i(3.0f, 7.0f)
                            q(10.0f)
                            c()
                            k(22.0f, 9.0f)
                            q(6.0f)
                            h(2.0f)
                            i(24.0f, 9.0f)
                            h(-2.0f)
                            c()
                            k(19.0f, 17.0f)
                            h(2.0f)
                            i(21.0f, 7.0f)
                            h(-2.0f)
                            q(10.0f)
                            c()
                            k(16.5f, 3.0f)
                            h(-9.0f)
                            d(6.67f, 3.0f, 6.0f, 3.67f, 6.0f, 4.5f)
                            q(15.0f)
                            e(0.0f, 0.83f, 0.67f, 1.5f, 1.5f, 1.5f)
                            h(9.0f)
                            e(0.83f, 0.0f, 1.5f, -0.67f, 1.5f, -1.5f)
                            q(-15.0f)
                            e(0.0f, -0.83f, -0.67f, -1.5f, -1.5f, -1.5f)
                            c()
                            k(16.0f, 19.0f)
                            i(8.0f, 19.0f)
                            i(8.0f, 5.0f)
                            h(8.0f)
                            q(14.0f)
                            c()
                            j0.d_2.a(imageVectorBuilder, d, fillBrush)
                        }
                        vibration = imageVectorBuilder.b()
                        KeyboardComposables.vibration = vibration
                    }
                    // The section header gets the title string and the cached icon. The remaining
                    // arguments are null.
                    SettingsComponents.sectionHeader(
                        stringResource,
                        null,
                        vibration,
                        null,
                        null,
                        null,
                        composer, 0, 58,
                    )
                    val stringResource2 = app.ezn.E.k(2131428019, composer)
                    // Four options pair each HapticStrength with its label in the order OFF,
                    // LIGHT, MEDIUM, STRONG. The snapshot's hapticStrength is passed as the
                    // current value.
                    val offItem = Pair(HapticStrength.OFF, stringResource2)
                    val stringResource3 = app.ezn.E.k(2131428017, composer)
                    val lightItem = Pair(HapticStrength.LIGHT, stringResource3)
                    val stringResource4 = app.ezn.E.k(2131428018, composer)
                    val mediumItem = Pair(HapticStrength.MEDIUM, stringResource4)
                    val stringResource5 = app.ezn.E.k(2131428020, composer)
                    val strongItem = Pair(HapticStrength.STRONG, stringResource5)
                    val list = listOf(offItem, lightItem, mediumItem, strongItem)
                    val hapticStrength = ((first as K.c0_2<*>).value as ImeSettingsSnapshot).hapticStrength
                    val padding2 = androidx.compose.foundation.layout.b_2.f(
                        W.n_2.a,
                        BackupSpacing.contentPadding,
                        0.0f,
                        2,
                    )
                    composer.Q(1789985623)
                    val graph = second as AppGraph
                    val changed2 = composer.h(graph)
                    val context = third as Context
                    val z13 = changed2 or composer.h(context)
                    val rememberedValue2 = composer.G()
                    val backspaceListener = if (z13 || rememberedValue2 === K.l_2.a) {
                        // PreferenceChangeHandler with index 0 receives the graph and Context. It
                        // is rebuilt when either h() check is true or G() returns K.l_2.a.
                        val settingsEntry = PreferenceChangeHandler(graph, context, 0)
                        composer.a0(settingsEntry)
                        settingsEntry
                    } else rememberedValue2
                    val backspaceListener2 = backspaceListener as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.labeledOptionSelector(
                        list,
                        hapticStrength,
                        padding2,
                        backspaceListener2,
                        composer, 384, 0,
                    )
                    // Follows the U() call made at the start of this case.
                    composer.p(true)
                }
            }
            7 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Emits the column node that holds the content below.
                    val measurePolicy = r.t_2.a(r.k_2.g(BackupSpacing.sectionPadding), W.b_2.p, composer, 6)
                    val compoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materialized = W.a_2.d(composer, W.n_2.a)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, measurePolicy)
                    K.d_2.S(composer, u0.j_2.e, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != compoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(compoundKeyHash, composer, compoundKeyHash, setCompoundKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    val textStyle = (composer.k(H.z2_2.a) as H.y2_2).k
                    val textColor = (composer.k(H.J_2.a) as H.H_2).i
                    // second is the message text and may be null, since it is cast to String? and
                    // passed on as is.
                    LabelText.label(
                        second as String?,
                        null,
                        textColor,
                        textStyle,
                        null,
                        320.0f,
                        0,
                        composer, 196608, 82,
                    )
                    composer.Q(496976202)
                    // The button appears only when both the label in third and the callback in
                    // first are non-null. If either is null, only the message label is shown.
                    val str3 = third as String?
                    if (str3 != null) {
                        val action4 = first as (() -> Unit)?
                        if (action4 != null) {
                            Buttons.settingsButton(
                                str3,
                                action4,
                                null,
                                TextColorType.PRIMARY,
                                false,
                                false,
                                true,
                                false,
                                null,
                                composer, 1575936, 436,
                            )
                        }
                    }
                    // The Q call and the outer node are both followed by p calls here, in that
                    // order, whether or not a button was drawn.
                    composer.p(false)
                    composer.p(true)
                }
            }
            8 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Unlike the other cases, the action is made only when G() returns K.l_2.a,
                    // with no change check. Later passes keep the first StateResetAction even if
                    // the fields now hold different holder objects.
                    composer.Q(1319917458)
                    val rememberedValue6 = composer.G()
                    val action = if (rememberedValue6 === K.l_2.a) {
                        val thirdState = third as K.c0_2<*>
                        val firstState = first as K.c0_2<*>
                        val secondState = second as K.c0_2<*>
                        // The holders are passed as first, second, third with index 0, although
                        // they are read from the fields in the order third, first, second.
                        val state = StateResetAction(firstState, secondState, thirdState, 0)
                        composer.a0(state)
                        state
                    } else rememberedValue6
                    val action2 = action as () -> Unit
                    composer.p(false)
                    val colorsLocal = H.J_2.a
                    // Both colours are read from the same H.H_2 value and passed together with the
                    // reset action to H.i0_2.a.
                    val fabColor = (composer.k(colorsLocal) as H.H_2).a
                    val fabContentColor = (composer.k(colorsLocal) as H.H_2).b
                    H.i0_2.a(
                        action2,
                        null,
                        null,
                        fabColor,
                        fabContentColor,
                        null,
                        null,
                        composer, 12582918,
                    )
                }
            }
            9 -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // Three switch rows follow one pattern: a label, an icon, a flag read from the
                    // same snapshot, and a callback rebuilt when h(graph) is true or G() returns
                    // K.l_2.a.
                    val stringResource = app.ezn.E.k(2131428126, composer)
                    val firstIcon = AppUiHelpers.firstToggleIcon()
                    val stateHolder2 = first as K.c0_2<*>
                    val primaryChecked = (stateHolder2.value as ImeSettingsSnapshot).primaryToggle
                    composer.Q(814088210)
                    val graph = second as AppGraph
                    val changed3 = composer.h(graph)
                    val rememberedValue4 = composer.G()
                    val backspaceListener = if (changed3 || rememberedValue4 === K.l_2.a) {
                        // Only this first callback also receives the holder in third, using
                        // SettingsCallback with index 1. The other two use SettingsToggleSetter
                        // with the graph alone.
                        val settingsEntry2 = SettingsCallback(graph, third as K.c0_2<*>, 1)
                        composer.a0(settingsEntry2)
                        settingsEntry2
                    } else rememberedValue4
                    val backspaceListener2 = backspaceListener as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.switchRow(
                        stringResource,
                        primaryChecked,
                        null,
                        firstIcon,
                        null,
                        backspaceListener2,
                        composer, 0, 20,
                    )
                    val stringResource2 = app.ezn.E.k(2131428132, composer)
                    val secondIcon = EntryFactory.secondToggleIcon()
                    val secondaryChecked = (stateHolder2.value as ImeSettingsSnapshot).secondaryToggle
                    composer.Q(814103319)
                    val changed4 = composer.h(graph)
                    val rememberedValue5 = composer.G()
                    val backspaceListener3 = if (changed4 || rememberedValue5 === K.l_2.a) {
                        // Index 20 is used for the secondary toggle and 21 for the tertiary one
                        // below. Both setters are built from the same graph.
                        val settingsEntry3 = SettingsToggleSetter(graph, 20)
                        composer.a0(settingsEntry3)
                        settingsEntry3
                    } else rememberedValue5
                    val backspaceListener4 = backspaceListener3 as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.switchRow(
                        stringResource2,
                        secondaryChecked,
                        null,
                        secondIcon,
                        null,
                        backspaceListener4,
                        composer, 0, 20,
                    )
                    val stringResource3 = app.ezn.E.k(2131428138, composer)
                    val thirdIcon = KeyboardComposables.thirdToggleIcon()
                    val tertiaryChecked = (stateHolder2.value as ImeSettingsSnapshot).tertiaryToggle
                    composer.Q(814112791)
                    val changed5 = composer.h(graph)
                    val rememberedValue7 = composer.G()
                    val backspaceListener5 = if (changed5 || rememberedValue7 === K.l_2.a) {
                        val settingsEntry4 = SettingsToggleSetter(graph, 21)
                        composer.a0(settingsEntry4)
                        settingsEntry4
                    } else rememberedValue7
                    val backspaceListener6 = backspaceListener5 as (Any?) -> Unit
                    composer.p(false)
                    SettingsComponents.switchRow(
                        stringResource3,
                        tertiaryChecked,
                        null,
                        thirdIcon,
                        null,
                        backspaceListener6,
                        composer, 0, 20,
                    )
                }
            }
            else -> {
                val composer = p1 as K.p_2
                if ((p2 as Number?)!!.toInt() and 0x3 == 2 && composer.x()) {
                    composer.L()
                } else {
                    // The column is built on a semantics modifier from B0.k_2.a with false and
                    // v.a_2.e, rather than on padding as in the other node-emitting cases.
                    val semantics = B0.k_2.a(
                        W.n_2.a,
                        false,
                        v.a_2.e,
                    )
                    // Emits the column node that holds the content below.
                    val measurePolicy = r.t_2.a(r.k_2.c, W.b_2.p, composer, 0)
                    val compoundKeyHash = composer.P
                    val currentCompositionLocalMap = composer.m()
                    val materialized = W.a_2.d(composer, semantics)
                    val nodeFactory = u0.j_2.b
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, u0.j_2.f, measurePolicy)
                    K.d_2.S(composer, u0.j_2.e, currentCompositionLocalMap)
                    val setCompoundKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != compoundKeyHash) {
                        kotlin.jvm.internal.k_2.j(compoundKeyHash, composer, compoundKeyHash, setCompoundKeyHash)
                    }
                    K.d_2.S(composer, u0.j_2.d, materialized)
                    composer.Q(1409145254)
                    // One row is emitted per code in LocaleUtils.languageCodes. A code equal to
                    // the string in second is marked selected. If second matches none of the
                    // codes, every row gets false.
                    for (languageCode: String in LocaleUtils.languageCodes) {
                        val str4 = second as String
                        val selected = languageCode == str4
                        // Each iteration calls Q with the same key, -1683579883, and follows it
                        // with p(false) before calling languageRow.
                        composer.Q(-1683579883)
                        val changed7 = composer.f(languageCode) or composer.f(str4)
                        val graph = third as AppGraph
                        val z16 = changed7 or composer.h(graph)
                        val context2 = first as Context
                        val changed8 = z16 or composer.h(context2)
                        val rememberedValue8 = composer.G()
                        val action9 = if (changed8 || rememberedValue8 === K.l_2.a) {
                            // LanguageLabelAction gets the row's code, the current code, the graph
                            // and the Context, with index 11. It is rebuilt when any of those four
                            // checks is true or G() returns K.l_2.a.
                            val languageLabelAction =
                                LanguageLabelAction(languageCode, str4, graph, context2, 11)
                            composer.a0(languageLabelAction)
                            languageLabelAction
                        } else rememberedValue8
                        val action10 = action9 as () -> Unit
                        composer.p(false)
                        ImeUiHelpers.languageRow(languageCode, selected, action10, composer, 0)
                    }
                    // Follows the Q call made before the loop, then the U() call made before the
                    // node setup.
                    composer.p(false)
                    composer.p(true)
                }
            }
        }
        // Every branch falls through to this point, so invoke returns Unit whichever case ran.
        return Unit
    }
}
