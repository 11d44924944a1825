package app.compose

import H.B1_2
import H.C1_2
import H.y2_2
import H.z2_2

import K.X0_2
import K.s0_2

import composables.PackagedFieldContent
import composables.PackagedFieldRestart
import composables.WrappedFieldRestart

import app.ime.Language

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface

import androidx.compose.foundation.layout.FillElement
import androidx.compose.ui.input.pointer.SuspendPointerInputElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import java.text.BreakIterator
import java.util.Locale

// TextFieldPadding, FieldWidth, WrappedTextField, measureRunAdvance and applyContainerModifier
// of this object are built, in
// src/main/java/app/compose/ComposingStateCompanion.kt, with the Mongolian share page.

/**
 * Text fields whose content is shown in a packaged outline or in vertically wrapped columns.
 */
object ComposingStateCompanion {

    /**
     * Packaged text field, the outline is packaged as a box. Horizontal packaging uses the
     * language's font family, and RTL languages force a right-to-left layout.
     */
    fun PackagedTextField(
        value: J0.y_2,
        onValueChange: (J0.y_2) -> Unit,
        placeholder: String,
        language: Language,
        horizontal: Boolean,
        modifier: W.q_2,
        composer: K.p_2,
        changed: Int
    ) {
        composer.S(-1599809777)
        // Each parameter has a 3-bit slot in changed, starting at bit 1. A slot the caller left at
        // 0 gets its lower or upper marker here: 2 or 4 for value, 16 or 32 for onValueChange, up
        // to 65536 or 131072 for modifier.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(value)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(onValueChange)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.f(placeholder)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.f(language)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.g(horizontal)) 16384 else 8192)
        }
        if ((changed and 0x30000) == 0) {
            dirty = dirty or (if (composer.f(modifier)) 131072 else 65536)
        }
        // Skips only with bit 0 clear and every slot at its lower marker: 2 + 16 + 128 + 1024 +
        // 8192 + 65536 = 74898 under mask 0x12493.
        if ((dirty and 0x12493) == 74898 && composer.x()) {
            composer.L()
        } else {
            val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
            // Only horizontal packaging passes the language's font family; vertical passes null.
            val fontFamily: I0.e_2? = if (horizontal) SharedComposables.fontFamilyFor(context, language) else null
            composer.Q(792404602)
            var rememberedSource = composer.G()
            if (rememberedSource === K.l_2.a) {
                rememberedSource = q.j_2()
                composer.a0(rememberedSource)
            }
            val interactionSource = rememberedSource as q.j_2
            composer.p(false)
            val focused = O1.v_2.a(interactionSource, composer)
            val bodyStyle = (composer.k(z2_2.a) as y2_2).j
            val fontSize = K1.f_2.O(20)
            val lineHeight = K1.f_2.O(32)
            val textStyle = D0.K_2.a(
                bodyStyle,
                (composer.k(H.J_2.a) as H.H_2).q,
                fontSize,
                null,
                fontFamily,
                0L,
                null,
                0,
                0,
                lineHeight,
                null,
                null,
                16646108
            )
            composer.Q(792416122)
            // RTL languages force right-to-left; other languages keep the value read from
            // v0.g0_2.l.
            val layoutDirection = if (language.isRtl) {
                P0.k_2.Rtl
            } else {
                composer.k(v0.g0_2.l) as P0.k_2
            }
            composer.p(false)
            K.d_2.a(
                v0.g0_2.l.a(layoutDirection),
                S.f_2.b(
                    1873443791,
                    PackagedFieldContent(modifier, focused, value, placeholder, onValueChange, textStyle, interactionSource),
                    composer
                ),
                composer,
                56
            )
        }
        // The restart receives the caller's changed, not dirty.
        val scope: s0_2? = composer.r()
        if (scope != null) {
            scope.d = PackagedFieldRestart(value, onValueChange, placeholder, language, horizontal, modifier, changed)
        }
    }

    /**
     * Chooses the wrapped or the packaged text field for the given style.
     */
    fun ComposingTextField(
        value: J0.y_2,
        onValueChange: (J0.y_2) -> Unit,
        style: PackageStyle,
        language: Language,
        placeholder: String,
        modifier: W.q_2,
        composer: K.p_2,
        changed: Int
    ) {
        composer.S(-577224603)
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(value)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(onValueChange)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.f(style)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.f(language)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.f(placeholder)) 16384 else 8192)
        }
        if ((changed and 0x30000) == 0) {
            dirty = dirty or (if (composer.f(modifier)) 131072 else 65536)
        }
        if ((dirty and 0x12493) == 74898 && composer.x()) {
            composer.L()
        } else {
            // Ordinals 0 and 1 take the wrapped field, 2 and 3 the packaged one. Any other ordinal
            // closes the group just opened and then throws.
            val ordinal = style.ordinal
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal != 2 && ordinal != 3) {
                    composer.Q(581223945)
                    composer.p(false)
                    throw C2.g_2()
                }
                composer.Q(581232402)
                // Flags are remapped to the packaged field's order. Value and onValueChange stay
                // (0x7e), placeholder moves from bits 13-15 to 7-9, and language and modifier stay
                // in place. The horizontal slot is left 0, so the callee fills it.
                PackagedTextField(
                    value,
                    onValueChange,
                    placeholder,
                    language,
                    style == PackageStyle.PACKAGED_HORIZONTAL,
                    modifier,
                    composer,
                    (dirty and 0x7e) or ((dirty shr 6) and 0x380) or (dirty and 0x1c00) or (dirty and 0x70000)
                )
                composer.p(false)
            } else {
                composer.Q(581226999)
                val shifted = dirty shr 6
                // Placeholder moves from bits 13-15 to 7-9 and modifier from 16-18 to 10-12; style
                // and language are dropped.
                WrappedTextField(
                    value,
                    onValueChange,
                    placeholder,
                    modifier,
                    composer,
                    (dirty and 0x7e) or (shifted and 0x380) or (shifted and 0x1c00)
                )
                composer.p(false)
            }
        }
        val scope: s0_2? = composer.r()
        if (scope != null) {
            scope.d = StyledFieldRestart(value, onValueChange, style, language, placeholder, modifier, changed)
        }
    }
}
