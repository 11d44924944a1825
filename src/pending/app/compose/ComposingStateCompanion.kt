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

/**
 * Text fields whose content is shown in a packaged outline or in vertically wrapped columns.
 */
object ComposingStateCompanion {
    const val TextFieldPadding: Float = 12f
    const val FieldWidth = 200f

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

    /**
     * The packaged input text field for vertical writing. The text is split into columns and drawn
     * on a canvas, while an invisible text field underneath handles the input.
     */
    fun WrappedTextField(
        value: J0.y_2,
        onValueChange: (J0.y_2) -> Unit,
        placeholder: String,
        modifier: W.q_2,
        composer: K.p_2,
        changed: Int
    ) {
        composer.S(1242924047)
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
        val flags = if ((changed and 0xc00) == 0) {
            dirty or (if (composer.f(modifier)) 2048 else 1024)
        } else {
            dirty
        }
        // Mask 0x493 = 1 + 2 + 16 + 128 + 1024. The body is skipped only when bit 0 is clear, all
        // four slots hold their lower marker (2 + 16 + 128 + 1024 = 1170) and x() is true.
        if ((flags and 0x493) != 1170 || !composer.x()) {
            val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
            val density = composer.k(v0.g0_2.f) as P0.b_2
            composer.Q(984451272)
            var rememberedSource = composer.G()
            val empty = K.l_2.a
            if (rememberedSource === empty) {
                rememberedSource = q.j_2()
                composer.a0(rememberedSource)
            }
            val interactionSource = rememberedSource as q.j_2
            composer.p(false)
            val focused = O1.v_2.a(interactionSource, composer)
            composer.Q(984455166)
            var rememberedRequester = composer.G()
            if (rememberedRequester === empty) {
                rememberedRequester = b0.o_2()
                composer.a0(rememberedRequester)
            }
            val focusRequester = rememberedRequester as b0.o_2
            var rememberedSize = A.k_2.e(984456810, composer, false)
            if (rememberedSize === empty) {
                rememberedSize = K.d_2.L(P0.j_2(0L), K.W_2.i)
                composer.a0(rememberedSize)
            }
            val canvasSize = rememberedSize as K.c0_2<*>
            composer.p(false)
            // Color and shape
            val colorScheme: X0_2 = H.J_2.a
            val textColor = (composer.k(colorScheme) as H.H_2).q
            val placeholderColor = (composer.k(colorScheme) as H.H_2).s
            val accentColor = (composer.k(colorScheme) as H.H_2).a
            val accentFaint = d0.s_2.b(0.18f, (composer.k(colorScheme) as H.H_2).a)
            val accentStrong = d0.s_2.b(0.72f, (composer.k(colorScheme) as H.H_2).a)
            val fontSizePx = density.T(K1.f_2.S(22.0f, 4294967296L))
            // Width taken by one column of text.
            val columnWidth = 1.45f * fontSizePx
            val paddingPx = density.S(TextFieldPadding)
            composer.Q(984474986)
            var rememberedPaint = composer.G()
            if (rememberedPaint === empty) {
                // Paint(1) sets ANTI_ALIAS_FLAG. The paint is created once, and its typeface and
                // textSize are reassigned on every pass before any measurement.
                rememberedPaint = Paint(1)
                composer.a0(rememberedPaint)
            }
            val paint = rememberedPaint as Paint
            composer.p(false)
            paint.typeface = a.a_2.G(context)
            paint.textSize = fontSizePx
            // The remembered size is packed: height in the low 32 bits, width in the high 32 bits.
            // It starts at 0L, so both read 0 before the first size callback.
            val canvasHeight = ((canvasSize.value as P0.j_2).a and 0xffffffffL).toInt().toFloat()
            val doublePadding = paddingPx * 2
            // Length along one column: the canvas height less padding at top and bottom.
            val columnLength = K1.f_2.w(canvasHeight - doublePadding, 1.0f)
            val text = value.a.a
            val typeface: Typeface? = paint.typeface
            composer.Q(984481976)
            // Uses or, not ||, so all four calls run on every pass; short-circuiting would skip
            // the later calls whenever an earlier one returns true.
            val inputsChanged = composer.f(text) or composer.c(columnLength) or composer.f(typeface) or
                    composer.c(fontSizePx)
            var rememberedColumns = composer.G()
            val annotated = value.a
            if (inputsChanged || rememberedColumns === empty) {
                val source = annotated.a
                // Split the text at grapheme boundaries: a newline ends a column, and a column that
                // outgrows the available length breaks after its last whitespace cluster.
                rememberedColumns = if (source.length == 0) {
                    // Empty text still yields one empty column, so columns is never empty.
                    K1.f_2.R(TextColumn(0, 0))
                } else if (!(columnLength <= 0.0f)) {
                    // The boundaries include 0 and the text length, so consecutive pairs cover
                    // every cluster exactly once. Locale.ROOT keeps the split independent of the
                    // device locale.
                    val boundaryIterator = BreakIterator.getCharacterInstance(Locale.ROOT)
                    boundaryIterator.setText(source)
                    val boundaries = ArrayList<Int>()
                    var boundary = boundaryIterator.first()
                    while (boundary != -1) {
                        boundaries.add(boundary)
                        boundary = boundaryIterator.next()
                    }
                    val result = ArrayList<TextColumn>()
                    var breakAfter = -1
                    var index = 1
                    var columnStartIndex = 0
                    while (index < boundaries.size) {
                        val previous = index - 1
                        val clusterStart = boundaries[previous]
                        val clusterEnd = boundaries[index]
                        // A newline closes the column before itself, and the next column starts
                        // after it, so no column's range ever contains the newline.
                        if (source[clusterStart] == '\n') {
                            val columnStart = boundaries[columnStartIndex]
                            result.add(TextColumn(columnStart, clusterStart))
                            columnStartIndex = index
                            index++
                        } else {
                            val columnStart = boundaries[columnStartIndex]
                            // A column's first cluster is always accepted, even when wider than
                            // columnLength. After a break at previous, the next pass has index
                            // equal to columnStartIndex + 1, so the loop always advances. Without
                            // this, one wide cluster would loop forever.
                            if (index <= columnStartIndex + 1 ||
                                !(paint.measureText(annotated.a, columnStart, clusterEnd) > columnLength)
                            ) {
                                val cluster = source.substring(clusterStart, clusterEnd)
                                var position = 0
                                // Sets breakAfter = index only when every character of the cluster
                                // passes the w0 test or is U+202F. breakAfter is cleared only
                                // after a newline or an overflow, so it holds the last such
                                // cluster of the current column.
                                while (true) {
                                    if (position >= cluster.length) {
                                        breakAfter = index
                                        break
                                    }
                                    val character = cluster[position]
                                    if (!B1.I_2.w0(character) && character != '\u202f') {
                                        break
                                    }
                                    position++
                                }
                                index++
                                continue
                            }
                            // On overflow the column ends at the recorded break when it lies
                            // inside the current column, otherwise just before the overflowing
                            // cluster. index is not advanced, so that cluster is measured again as
                            // the start of the new column.
                            columnStartIndex = if (breakAfter > columnStartIndex && breakAfter < index) {
                                breakAfter
                            } else {
                                previous
                            }
                            val columnEnd = boundaries[columnStartIndex]
                            result.add(TextColumn(columnStart, columnEnd))
                        }
                        breakAfter = -1
                    }
                    val lastStart = boundaries[columnStartIndex]
                    // Keeps trailing text and guarantees at least one column. When the first two
                    // conditions fail, lastStart equals the text length, so the third condition
                    // adds an empty column at the end. The cursor lookup below can then pick that
                    // column when the selection ends there.
                    if (lastStart < source.length || result.isEmpty() ||
                        source.length > 0 && B1.I_2.l0(source[Z2.m_2.A0(source)], '\n', false)
                    ) {
                        val length = source.length
                        result.add(TextColumn(lastStart, length))
                    }
                    result
                } else {
                    val length = source.length
                    K1.f_2.R(TextColumn(0, length))
                }
                composer.a0(rememberedColumns)
            }
            val columns = rememberedColumns as List<TextColumn>
            composer.p(false)
            // Whole columns fitting the width inside the padding, never fewer than 1. For example,
            // width 400, paddingPx 24 and columnWidth 63.8 give (400 - 48) / 63.8 = 5.5, so 5.
            var visibleColumns =
                ((((canvasSize.value as P0.j_2).a shr 32).toInt() - doublePadding) / columnWidth).toInt()
            if (visibleColumns < 1) {
                visibleColumns = 1
            }
            // The low 32 bits of value.b are read as the selection end.
            val selectionEnd = (value.b and 0xffffffffL).toInt()
            // Last column that starts at or before the selection end.
            val iterator = columns.listIterator(columns.size)
            var cursorColumn = -1
            while (iterator.hasPrevious()) {
                if (iterator.previous().start <= selectionEnd) {
                    cursorColumn = iterator.nextIndex()
                    break
                }
            }
            // If no column starts at or before the selection end, column 0 is used.
            if (cursorColumn < 0) {
                cursorColumn = 0
            }
            // Keeps the cursor column as the last visible one, then clamps to 0 to max(0, size -
            // visibleColumns). For example, with 10 columns and 4 visible, cursor 2 gives -1,
            // clamped to 0, and cursor 9 gives 6.
            var firstVisible = cursorColumn - visibleColumns + 1
            if (firstVisible < 0) {
                firstVisible = 0
            }
            var lastFirstVisible = columns.size - visibleColumns
            if (lastFirstVisible < 0) {
                lastFirstVisible = 0
            }
            if (firstVisible > lastFirstVisible) {
                firstVisible = lastFirstVisible
            }
            val shownColumns = D2.m_2.J0(D2.m_2.s0(firstVisible, columns), visibleColumns)
            val containerModifier = applyContainerModifier(
                androidx.compose.foundation.layout.c_2.d(modifier, FieldWidth),
                focused.value as Boolean,
                composer
            )
            val measurePolicy = r.o_2.e(W.b_2.d, false)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = W.a_2.d(composer, containerModifier)
            val constructor = u0.j_2.b
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            K.d_2.S(composer, u0.j_2.f, measurePolicy)
            K.d_2.S(composer, u0.j_2.e, localMap)
            val setCompositeKeyHash = u0.j_2.g
            if (composer.O || composer.G() != compositeKeyHash) {
                kotlin.jvm.internal.k_2.j(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            K.d_2.S(composer, u0.j_2.d, materialized)
            val fieldColor = d0.s_2.f
            val fieldStyle = D0.K_2(fieldColor, K1.f_2.S(22.0f, 4294967296L), null, null, 0L, 0, 0L, 16777212)
            val cursorBrush = app.config.O_2(fieldColor)
            val fill: FillElement = androidx.compose.foundation.layout.c_2.c
            val fieldModifier = androidx.compose.ui.focus.a_2.a(fill, focusRequester)
            val valueFlags = flags and 0xe
            val callbackFlags = flags and 0x70
            x.i_2.a(
                value, onValueChange, fieldModifier, false, false, fieldStyle, null, null, false, 0, 0, null, null,
                interactionSource, cursorBrush, null, composer, valueFlags or 0x30000 or callbackFlags, 27648
            )
            composer.Q(188658418)
            var rememberedSizeCallback = composer.G()
            if (rememberedSizeCallback === empty) {
                rememberedSizeCallback = Q1.q_2(canvasSize, 20)
                composer.a0(rememberedSizeCallback)
            }
            val onSizeChanged = rememberedSizeCallback as R2.c_2
            composer.p(false)
            val measuredModifier = a.a_2.u(androidx.compose.ui.layout.a_2.e(fill, onSizeChanged))
            val keys = arrayOfNulls<Any>(4)
            keys[0] = annotated.a
            keys[1] = shownColumns
            keys[2] = paddingPx
            keys[3] = columnWidth
            composer.Q(188663550)
            // valueFlags == 4 and callbackFlags == 32 test the upper markers already set for value
            // and onValueChange instead of asking again. The same holds for the draw check.
            val tapInputsChanged = composer.c(paddingPx) or composer.c(columnWidth) or composer.h(shownColumns) or
                    (valueFlags == 4) or composer.h(paint) or (callbackFlags == 32)
            var rememberedTap = composer.G()
            if (tapInputsChanged || rememberedTap === empty) {
                val tapHandler = ColumnTapHandler(
                    paddingPx, columnWidth, shownColumns, value, paint, focusRequester, onValueChange, null
                )
                composer.a0(tapHandler)
                rememberedTap = tapHandler
            }
            val onTap = rememberedTap as R2.e_2
            composer.p(false)
            val inputModifier = measuredModifier.j(SuspendPointerInputElement(null, null, keys, onTap))
            composer.Q(188702418)
            val drawInputsChanged = (valueFlags == 4) or composer.h(paint) or composer.e(textColor) or
                    composer.h(shownColumns) or composer.c(paddingPx) or composer.c(columnWidth) or
                    composer.e(accentFaint) or composer.c(fontSizePx) or composer.e(accentStrong) or
                    composer.f(focused) or composer.d(cursorColumn) or composer.d(firstVisible) or
                    composer.e(accentColor)
            var rememberedDraw = composer.G()
            if (drawInputsChanged || rememberedDraw === empty) {
                val drawer = ColumnsDrawer(
                    value, paint, textColor, shownColumns, cursorColumn, firstVisible, paddingPx, columnWidth,
                    accentColor, fontSizePx, accentFaint, accentStrong, focused
                )
                composer.a0(drawer)
                rememberedDraw = drawer
            }
            val onDraw = rememberedDraw as R2.c_2
            composer.p(false)
            r.o_2.a(androidx.compose.ui.draw.a_2.a(inputModifier, onDraw), composer, 0)
            // The placeholder, shown while the text is empty.
            composer.Q(188866580)
            if (annotated.a.length == 0) {
                // ((flags shr 6) and 0xe) moves the placeholder slot from bits 7-9 into the first
                // slot. FieldWidth - TextFieldPadding * 2 is 200 - 24 = 176.
                a.a_2.a(
                    placeholder,
                    null,
                    placeholderColor,
                    (composer.k(z2_2.a) as y2_2).j,
                    null,
                    FieldWidth - TextFieldPadding * 2,
                    0,
                    composer,
                    ((flags shr 6) and 0xe) or 0x30000,
                    82
                )
            }
            composer.p(false)
            composer.p(true)
        } else {
            composer.L()
        }
        val scope: s0_2? = composer.r()
        if (scope != null) {
            scope.d = WrappedFieldRestart(value, onValueChange, placeholder, modifier, changed)
        }
    }

    /**
     * Advance of the column's text up to the given offset, clamped to the column.
     */
    fun measureRunAdvance(
        text: String,
        column: TextColumn,
        offset: Int,
        paint: Paint
    ): Float {
        val start = column.start
        val end = column.end
        // getRunAdvance requires the offset to lie between start and end, hence the clamp. The
        // context equals the column, so shaping never reaches past it, and false lays the run out
        // left to right.
        return paint.getRunAdvance(text, start, end, start, end, false, K1.f_2.B(offset, start, end))
    }

    /**
     * Fills the width, draws the background and an outline that uses the accent color while
     * focused, and pads the content.
     */
    fun applyContainerModifier(
        modifier: W.q_2,
        focused: Boolean,
        composer: K.p_2
    ): W.q_2 {
        composer.Q(45653841)
        val borderColor: Long
        // Accent color while focused, otherwise the B entry of the same scheme.
        if (focused) {
            composer.Q(1139258279)
            borderColor = (composer.k(H.J_2.a) as H.H_2).a
            composer.p(false)
        } else {
            composer.Q(1139313056)
            borderColor = (composer.k(H.J_2.a) as H.H_2).B
            composer.p(false)
        }
        val filled = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
        val background = (composer.k(H.J_2.a) as H.H_2).I
        val shapes: X0_2 = C1_2.a
        val outlined = androidx.compose.foundation.layout.b_2.d(
            k2.l_2.d(
                androidx.compose.foundation.a_2.a(filled, background, (composer.k(shapes) as B1_2).b),
                Dimensions.borderWidth,
                borderColor,
                (composer.k(shapes) as B1_2).b
            ),
            TextFieldPadding
        )
        composer.p(false)
        return outlined
    }
}
