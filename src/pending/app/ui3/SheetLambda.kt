/*
 * Renders one of two pieces of UI content as a three-argument function, chosen by the variant
 * field set by each public constructor. Variant 0 wraps a TextColumnState, built from a context, a
 * settings store, two state holders and three strings, in a settings section. Variant 1 lays out a
 * sheet body: a column with a header row of title and chip flow, an input field bound to state,
 * and a text-style button. Constructor parameters are stored out of order: the settings-item
 * constructor puts otherState in focusOrState and the three strings in keyboardOrText,
 * actionOrText and settingsOrText. Both handlers in variant 1 are kept in composer slots and
 * rebuilt only when their inputs change.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.layout.HorizontalAlignElement
import app.components.ButtonStyle
import app.components.InputFields
import app.components.InputOptions
import app.compose.SettingsComponents
import app.components.UnitSpacing
import app.data.EditorModel
import app.data.EditorSettings
import app.data.SettingsStore
import app.input.KeyboardAction
import app.state.StateUpdater
import app.text.Labels
import app.ui5.DeviceStatusItem

// Composable content for two call sites: variant 0 renders a settings item, variant 1 the bottom sheet body.
class SheetLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val state: K.c0_2,
    @JvmField val optionsOrContext: Any?,
    @JvmField val editorOrStore: Any?,
    @JvmField val focusOrState: Any?,
    @JvmField val keyboardOrText: Any?,
    @JvmField val actionOrText: Any?,
    @JvmField val settingsOrText: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    // bottom sheet body
    constructor(
        state: K.c0_2,
        options: InputOptions,
        editor: EditorModel,
        focusRequester: b0.o_2,
        keyboard: v0.J0_2,
        onAction: R2.a_2,
        settings: EditorSettings
    ) : this(1, state, options, editor, focusRequester, keyboard, onAction, settings)

    // settings item
    constructor(
        context: Context,
        store: SettingsStore,
        state: K.c0_2,
        primaryText: String,
        secondaryText: String,
        extraText: String,
        otherState: K.c0_2
    ) : this(0, state, context, store, otherState, primaryText, secondaryText, extraText)

    /**
     * p1 is cast only to check its type (s.c_2 or r.w_2) and is not otherwise used; p2 is the
     * composer and p3 a flag number.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            0 -> {
                p1 as s.c_2
                val composer = p2 as K.p_2
                val bits = (p3 as Number).toInt()
                // Rendering is skipped only when bits and 0x11 equals 16 and composer.x() is true;
                // e.g. bits 16 reaches composer.x(), while bits 17 or 0 always render.
                if (bits and 0x11 == 16 && composer.x()) {
                    composer.L()
                } else {
                    val label = app.ezn.E.k(2131427331, composer)
                    // The content lambda, keyed 2031106508, gets its arguments back in the
                    // settings constructor's order: context, store, state, the three texts, then
                    // otherState.
                    SettingsComponents.section(
                        label,
                        null,
                        S.f_2.b(
                            2031106508,
                            TextColumnState(
                                optionsOrContext as Context,
                                editorOrStore as SettingsStore,
                                state,
                                keyboardOrText as String,
                                actionOrText as String,
                                settingsOrText as String,
                                focusOrState as K.c0_2
                            ),
                            composer
                        ),
                        composer,
                        384
                    )
                }
                return Unit
            }
            else -> {
                p1 as r.w_2
                val composer = p2 as K.p_2
                val bits = p3 as Number
                if (bits.toInt() and 0x11 == 16 && composer.x()) {
                    composer.L()
                } else {
                    val base = W.n_2.a
                    // The sheet body fills the full width (1.0f) and is then combined with
                    // r.L_2(3, 3) through W.a_2.b.
                    val sizeMod = W.a_2.b(androidx.compose.foundation.layout.c_2.c(base, 1.0f), r.L_2(3, 3))
                    val horizontalPadding = UnitSpacing.sheetHorizontal
                    // horizontalPadding is passed in the first and third positions, 0.0f in the
                    // second and UnitSpacing.sheetBottom in the fourth.
                    val paddedMod = androidx.compose.foundation.layout.b_2.h(
                        sizeMod,
                        horizontalPadding,
                        0.0f,
                        horizontalPadding,
                        UnitSpacing.sheetBottom,
                        2
                    )
                    val columnPolicy = r.t_2.a(r.k_2.g(UnitSpacing.medium), W.b_2.p, composer, 6)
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
                    val setMeasurePolicy = u0.j_2.f
                    K.d_2.S(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = u0.j_2.e
                    K.d_2.S(composer, setLocals, columnLocals)
                    val setKeyHash = u0.j_2.g
                    if (composer.O || composer.G() != columnKey) {
                        kotlin.jvm.internal.k_2.j(columnKey, composer, columnKey, setKeyHash)
                    }
                    val setModifier = u0.j_2.d
                    K.d_2.S(composer, setModifier, columnModifier)
                    val rowMod = androidx.compose.foundation.layout.c_2.c(base, 1.0f)
                    val centerVertically = W.b_2.n
                    // The header row fills the width from rowMod and centres with the same W.b_2.n
                    // value used across these layouts.
                    val rowPolicy = r.d0_2.b(r.k_2.f, centerVertically, composer, 54)
                    val rowKey = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = W.a_2.d(composer, rowMod)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    K.d_2.S(composer, setMeasurePolicy, rowPolicy)
                    K.d_2.S(composer, setLocals, rowLocals)
                    if (composer.O || composer.G() != rowKey) {
                        kotlin.jvm.internal.k_2.j(rowKey, composer, rowKey, setKeyHash)
                    }
                    K.d_2.S(composer, setModifier, rowModifier)
                    val rowScope = r.g0_2.a
                    val title = app.ezn.E.k(2131427891, composer)
                    val titleStyle = (composer.k(H.z2_2.a) as H.y2_2).g
                    // The title gets r.f0_2.a(2.0f) while the chip area below gets
                    // rowScope.b(3.0f, false).
                    Labels.label(title, r.f0_2.a(2.0f), 0L, titleStyle, null, 180f, 0, composer, 196608, 84)
                    val spacing = UnitSpacing.small
                    // UnitSpacing.small is both the gap before the chip area and the horizontal
                    // spacing between chips.
                    r.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(spacing))
                    val chipsMod = rowScope.b(3.0f, false)
                    val endAlignment = W.b_2.r
                    val chipsSpacing = r.j_2(2, 1)
                    val horizontalArrangement = r.h_2(spacing, chipsSpacing)
                    val verticalArrangement = r.k_2.g(UnitSpacing.tiny)
                    val editor = editorOrStore as EditorModel
                    val settings = settingsOrText as EditorSettings
                    // The chip flow gets ChipRowContent(editor, 3, settings) as its content
                    // lambda, with UnitSpacing.tiny between chip lines.
                    r.H_2.a(
                        chipsMod,
                        horizontalArrangement,
                        verticalArrangement,
                        0,
                        0,
                        null,
                        S.f_2.b(-1106222120, ChipRowContent(editor, 3, settings), composer),
                        composer,
                        1573296,
                        56
                    )
                    // Ends the header row; the field and button below are children of the outer
                    // column.
                    composer.p(true)
                    val textState = state
                    // state.value must be a J0.y_2; the StateUpdater(textState, 9) handler is
                    // rebuilt only when composer.f(textState) is true or the slot holds K.l_2.a.
                    val textValue = textState.value as J0.y_2
                    composer.Q(-5177818)
                    val stateChanged = composer.f(textState)
                    var onValueChange = composer.G()
                    val empty = K.l_2.a
                    if (stateChanged || onValueChange === empty) {
                        onValueChange = StateUpdater(textState, 9)
                        composer.a0(onValueChange)
                    }
                    val valueChange = onValueChange as R2.c_2
                    composer.p(false)
                    // The field label reuses the same string resource as the header title.
                    val label = app.ezn.E.k(2131427891, composer)
                    // The field's modifier attaches the requester in focusOrState, which only the
                    // sheet constructor fills with a b0.o_2.
                    val focusMod = androidx.compose.ui.focus.a_2.a(base, focusOrState as b0.o_2)
                    InputFields.field(textValue, valueChange, optionsOrContext as InputOptions, editor, label, focusMod, composer, 0)
                    val actionText = app.ezn.E.k(2131427524, composer)
                    composer.Q(-5164079)
                    val keyboard = keyboardOrText as v0.J0_2
                    val keyboardChanged = composer.f(keyboard)
                    val action = actionOrText as R2.a_2
                    // Kotlin's Boolean or does not short-circuit, so composer.f runs for both
                    // keyboard and action on every pass before the handler is reused or rebuilt.
                    val changed = keyboardChanged or composer.f(action)
                    var onClick = composer.G()
                    if (changed || onClick === empty) {
                        // The new handler captures both the keyboard and the action with tag 7; a
                        // change in either one replaces it.
                        onClick = KeyboardAction(keyboard, 7, action)
                        composer.a0(onClick)
                    }
                    val click = onClick as R2.a_2
                    composer.p(false)
                    // The button is placed with HorizontalAlignElement using the end alignment
                    // W.b_2.r and drawn in ButtonStyle.TEXT.
                    DeviceStatusItem.button(
                        actionText,
                        click,
                        HorizontalAlignElement(endAlignment),
                        ButtonStyle.TEXT,
                        false,
                        false,
                        false,
                        false,
                        null,
                        composer,
                        3072,
                        496
                    )
                    // Ends the outer sheet column.
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
