/*
 * Draws a voice input area from its constructor values as two nodes. The first is a box holding a
 * hint, the editable text and, when text exists, an icon button wired to onClick. After a call to
 * r.c_2.b comes a row. The row holds the mic button driven by status, an image action button wired
 * to onIconClick, an amplitude wave while status is LISTENING or a filler otherwise, and a status
 * button wired to onDone. Both nodes follow the same emit order, and the row reuses the
 * constructor and setter references read while building the box.
 */
package app.ui3

import app.common.CommonUi
import app.components.UiComponents
import app.controls.ControlComponents
import app.icons.AppIcons
import app.lambdas.PropertiesLambda
import app.modifiers.Modifiers
import app.theme.Dimens

/**
 * Voice input field: text, status and mic controls.
 */
class VoiceInputField(
    val text: String,
    val status: VoiceInputStatus,
    val onTextChange: (String) -> Unit,
    val textStyle: D0.K_2,
    val onClick: () -> Unit,
    val onMicClick: () -> Unit,
    val onMicLongPress: () -> Unit,
    val onIconClick: () -> Unit,
    val amplitude: Float,
    val isActive: Boolean,
    val onDone: () -> Unit
) : (Any?, Any?) -> Any? {

    /**
     * p1 must be the composer and p2 a Number of change flags. When the low two bits equal 2 and
     * composer.x() is true, composer.L() replaces the whole body.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as K.p_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.x()) {
            composer.L()
        } else {
            val modifier = W.n_2.a
            // The field modifier nests four calls. The innermost starts from the base modifier
            // with 1.0, the next adds 120, the third takes theme values J and b, and
            // Modifiers.border adds Dimens.borderWidth, theme color B and the same b value.
            val fieldModifier = Modifiers.border(
                androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.c_2.f(
                        androidx.compose.foundation.layout.c_2.c(modifier, 1.0f),
                        120f,
                        0.0f,
                        2
                    ),
                    H.y0_2.e(composer).J,
                    H.y0_2.f(composer).b
                ),
                Dimens.borderWidth,
                H.y0_2.e(composer).B,
                H.y0_2.f(composer).b
            )
            // Dimens.contentPadding is used twice: here inside the box, and again in the modifier
            // passed to r.c_2.b between the box and the row.
            val padding = Dimens.contentPadding
            val paddedModifier = androidx.compose.foundation.layout.b_2.d(fieldModifier, padding)
            val boxPolicy = r.o_2.e(W.b_2.d, false)
            val keyHash = composer.P
            val localMap = composer.m()
            val materialized = W.a_2.d(composer, paddedModifier)
            val constructor = u0.j_2.b
            // Box node: created on insert, reused otherwise
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            val setMeasurePolicy = u0.j_2.f
            K.d_2.S(composer, setMeasurePolicy, boxPolicy)
            val setLocalMap = u0.j_2.e
            K.d_2.S(composer, setLocalMap, localMap)
            val setKeyHash = u0.j_2.g
            if (composer.O || composer.G() != keyHash) {
                kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
            }
            val setModifier = u0.j_2.d
            K.d_2.S(composer, setModifier, materialized)
            val boxScope = androidx.compose.foundation.layout.a_2.a
            composer.Q(1764977067)
            val currentText = text
            val length = currentText.length
            val currentStatus = status
            // The hint appears only while the text is empty. Its resource follows the status
            // ordinal: ordinals 0 and 2 use the same resource, and any ordinal above 2 throws
            // C2.g_2.
            if (length == 0) {
                val hintRes: Int = when (currentStatus.ordinal) {
                    0 -> 2131428190
                    1 -> 2131428231
                    2 -> 2131428190
                    else -> throw C2.g_2()
                }
                val hint = app.ezn.E.k(hintRes, composer)
                val hintStyle = H.y0_2.g(composer).j
                CommonUi.label(hint, null, H.y0_2.e(composer).s, hintStyle, null, 200, 0, composer, 196608, 82)
            }
            composer.p(false)
            // The fourth value passed to b_2.h is 28 while text exists and 0 when the text is
            // empty, tracking whether the icon button below is drawn.
            val textModifier = androidx.compose.animation.b_2.a(
                androidx.compose.foundation.layout.b_2.h(
                    androidx.compose.foundation.layout.c_2.c(modifier, 1.0f),
                    0.0f,
                    0.0f,
                    if (currentText.length > 0) 28f else 0f,
                    0.0f,
                    11
                )
            )
            // The cursor brush wraps theme color a. The text and onTextChange are passed straight
            // to the field together with textStyle.
            val cursorBrush = app.config.O_2(H.y0_2.e(composer).a)
            val style = this.textStyle
            x.i_2.b(
                currentText, this.onTextChange, textModifier, false, false, style, null, null, false, 0, 3,
                null, null, null, cursorBrush, null, composer, 0, 6, 48088
            )
            composer.Q(1765010942)
            // The icon button is emitted only for non-empty text, so typing the first character
            // adds it and clearing the text removes it.
            if (currentText.length > 0) {
                val buttonBaseModifier = androidx.compose.foundation.layout.c_2.i(boxScope.a(modifier, W.b_2.f), 24f)
                composer.Q(1765018141)
                var rememberedProperties = composer.G()
                // PropertiesLambda(11) is created only when the slot equals K.l_2.a, so the first
                // instance is reused on later calls.
                if (rememberedProperties == K.l_2.a) {
                    rememberedProperties = PropertiesLambda(11)
                    composer.a0(rememberedProperties)
                }
                val properties = rememberedProperties as (Any?) -> Unit
                composer.p(false)
                val buttonModifier = B0.k_2.a(buttonBaseModifier, false, properties)
                val shape = w.e_2.a
                val containerColor = H.y0_2.e(composer).G
                val contentColor = H.y0_2.e(composer).s
                val content = VoiceInputLambdas.iconButtonContent
                H.l2_2.b(
                    onClick, buttonModifier, false, shape, containerColor, contentColor, 0.0f, 0.0f, null, null,
                    content, composer, 0, 964
                )
            }
            // composer.p(false) pairs with the Q call keyed 1765010942. composer.p(true) then ends
            // the box node before the row begins.
            composer.p(false)
            composer.p(true)
            r.c_2.b(composer, androidx.compose.foundation.layout.c_2.d(modifier, padding))
            val verticalAlignment = W.b_2.n
            val rowPolicy = r.d0_2.b(r.k_2.g(Dimens.smallSpacing), verticalAlignment, composer, 54)
            val rowKeyHash = composer.P
            val rowLocalMap = composer.m()
            val rowModifier = W.a_2.d(composer, modifier)
            // Row node with the mic, image and send controls
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            K.d_2.S(composer, setMeasurePolicy, rowPolicy)
            K.d_2.S(composer, setLocalMap, rowLocalMap)
            // As with the box, the row's key hash is written only on insert or when the stored
            // slot differs from composer.P.
            if (composer.O || composer.G() != rowKeyHash) {
                kotlin.jvm.internal.k_2.j(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            K.d_2.S(composer, setModifier, rowModifier)
            UiComponents.MicButton(currentStatus, onMicClick, onMicLongPress, composer, 0)
            // Icon vector is built once and cached
            var imageIcon = CommonUi.outlinedImageIcon
            // The path is built only while CommonUi.outlinedImageIcon is null, and all later calls
            // share the stored vector. The path has two parts, each ending in path.c().
            if (imageIcon == null) {
                val builder = j0.d_2("Outlined.Image", false)
                val fill = app.config.O_2(d0.s_2.b)
                val path = K.V0_2(2)
                path.k(19.0f, 5.0f)
                path.q(14.0f)
                path.i(5.0f, 19.0f)
                path.i(5.0f, 5.0f)
                path.h(14.0f)
                path.l(0.0f, -2.0f)
                path.i(5.0f, 3.0f)
                path.e(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                path.q(14.0f)
                path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.h(14.0f)
                path.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.i(21.0f, 5.0f)
                path.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                path.c()
                path.k(14.14f, 11.86f)
                path.j(-3.0f, 3.87f)
                path.i(9.0f, 13.14f)
                path.i(6.0f, 17.0f)
                path.h(12.0f)
                path.j(-3.86f, -5.14f)
                path.c()
                j0.d_2.a(builder, path.d, fill)
                imageIcon = builder.b()
                CommonUi.outlinedImageIcon = imageIcon
            }
            UiComponents.IconActionButton(imageIcon, app.ezn.E.k(2131428202, composer), onIconClick, false, null, composer, 0)
            // Both branches pass r.f0_2.a(1.0f), one to the wave and one to r.c_2.b, under
            // different group keys.
            if (currentStatus == VoiceInputStatus.LISTENING) {
                composer.Q(-1117891174)
                val waveModifier = r.f0_2.a(1.0f)
                UiComponents.AmplitudeWave(this.amplitude, waveModifier, composer, 0)
                composer.p(false)
            } else {
                composer.Q(-1117728672)
                r.c_2.b(composer, r.f0_2.a(1.0f))
                composer.p(false)
            }
            val active = this.isActive
            // The button label resource switches on isActive alone.
            val buttonText = app.ezn.E.k(if (active) 2131428228 else 2131428181, composer)
            // Example: with text "hi" and isActive false, the button is enabled only if G0 returns
            // false for "hi". With isActive true it is disabled whatever the text.
            val enabled = !Z2.m_2.G0(currentText) && !active
            val buttonIcon = AppIcons.buttonIcon()
            ControlComponents.statusButton(
                buttonText, onDone, null, null, enabled, active, true, false, buttonIcon, composer, 1572864, 140
            )
            // This call ends the row node started by the second composer.U().
            composer.p(true)
        }
        return Unit
    }
}
