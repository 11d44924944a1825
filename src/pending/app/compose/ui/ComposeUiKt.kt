/*
 * Gathers small numeric, range, coroutine and text-unit helpers, two lazily built icons kept in
 * the top-level fields below, and functions that draw through the composer parameter directly. The
 * helpers are plain functions with no shared state, apart from outlinedAddIcon and
 * outlinedShareIcon, which fill addIcon and shareIcon once and return them afterwards. Each
 * function that takes a changed argument first folds it into a dirty bit set, with one field per
 * parameter. It skips its body with composer.L() when the tested bits match a fixed pattern and
 * composer.x() returns true, and otherwise emits its content. All of them end by storing a record
 * of their arguments in scope.d whenever composer.r() returns a scope, whether or not the body
 * ran.
 */
package app.compose.ui

// areAnimatorsEnabled, DictionarySection, DictionaryRow and launchDictionaryDownload of this file
// are built, in src/main/java/app/compose/ui/ComposeUiKt.kt, with the word packs page.

import A.k_2
import B.Q_2
import B.S_2
import D0.K_2
import H.B1_2
import H.C1_2
import H.H_2
import H.W0
import H.l2_2
import H.q2_2
import H.y2_2
import H.z2_2
import K.V0_2
import K.X0_2
import K.c0_2
import K.n0_2
import K.s0_2
import K.y_2
import android.animation.ValueAnimator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.compose.foundation.layout.FillElement
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import appcontrols.AppControls
import apptext.AppText
import b.D
import b.F
import b.G_2
import com.google.crypto.tink.shaded.protobuf.j_2
import components.AppLocals
import components.AppNameRestart
import components.AppStrings
import components.ButtonStyle
import components.ConversionPreviewContent
import components.ConversionPreviewRestart
import components.Dimens
import components.HintedSuggestionBarRestart
import components.KeyLabelRestart
import components.KeyboardPreviewDrawer
import components.KeyboardPreviewRestart
import components.SelectableChipContent
import components.SelectableChipRestart
import components.SuggestionBarContent
import components.SuggestionBarRestart
import components.ToggleIndicatorRestart
import components.ToolbarActionDrawer
import components.ToolbarActionGlyphRestart
import components.ToolbarActionIconRestart
import app.config.I_2
import app.config.O_2
import app.buffer.T_2
import app.ezn.B_2
import ime.bar.W_2
import java.io.IOException
import java.util.Collections
import ime.bar.KeyboardTheme
import keyboard.ToolbarAction
import panels.AppNameBannerContent
import panels.ThemedContent
import r.Z_2
import r.e0_2
import r.f0_2
import r.v_2
import s0.V_2
import screens.GraphRestart
import screens.HintTextRestart
import screens.HintedSuggestionBarContent
import screens.LabelledContent
import screens.OptionalValueChipRestart
import screens.RadioDotRestart
import screens.StateAction
import screens.ThemedRestart
import settings.AppGraph
import settings.HighlightMode
import app.ime.Language
import settings.ToolbarItem
import settings.UserSettings
import shared.GraphFactory
import shared.StateBlock
import u0.a0_2

@JvmField
var firstIconCache: j0.e_2? = null

/**
 * Filled by outlinedAddIcon on its first call and returned by it afterwards, so setting it back to
 * null makes the next call build the icon again.
 */
@JvmField
var addIcon: j0.e_2? = null

@JvmField
var thirdIconCache: j0.e_2? = null

@JvmField
var fourthIconCache: j0.e_2? = null

@JvmField
var fifthIconCache: j0.e_2? = null

@JvmField
var sixthIconCache: j0.e_2? = null

@JvmField
var seventhIconCache: j0.e_2? = null

/**
 * Filled by outlinedShareIcon on its first call and returned by it afterwards; clearing it forces
 * a rebuild on the next call.
 */
@JvmField
var shareIcon: j0.e_2? = null

@JvmField
var ninthIconCache: j0.e_2? = null

/**
 * Volatile, so a write made on one thread is seen by later reads on any other; starts as null.
 */
@Volatile
@JvmField
var volatileTextPrimary: String? = null

@Volatile
@JvmField
var volatileTextSecondary: String? = null

/**
 * Returns minimum when value is below it, maximum when value is above it, and value otherwise:
 * clampFloat(5f, 0f, 3f) is 3f and clampFloat(-1f, 0f, 3f) is 0f. A NaN value fails both
 * comparisons and comes back unchanged, and equal bounds are allowed and yield that bound.
 */
fun clampFloat(value: Float, minimum: Float, maximum: Float): Float {
    // The inverted range is rejected before value is looked at, so clampFloat(1f, 3f, 0f) throws
    // even though 1f lies between the two numbers.
    if (minimum > maximum) {
        throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    }
    if (value < minimum) {
        return minimum
    }
    if (value > maximum) {
        return maximum
    }
    return value
}

/**
 * Same order of checks as clampFloat, with require raising the IllegalArgumentException;
 * clampInt(7, 0, 5) is 5 and clampInt(2, 2, 2) is 2.
 */
fun clampInt(value: Int, minimum: Int, maximum: Int): Int {
    require(minimum <= maximum) { "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum." }
    if (value < minimum) {
        return minimum
    }
    if (value > maximum) {
        return maximum
    }
    return value
}

/**
 * A W2.d_2 range is handed to clampComparableToRange and the Comparable it returns is turned into
 * an Int through Number. Any other range is clamped here, with range.b() used as the floor and
 * range.c() as the ceiling.
 */
fun clampIntRange(value: Int, range: W2.e_2): Int {
    if (range is W2.d_2) {
        return (clampComparableToRange(value, range) as Number).toInt()
    }
    // An empty range throws before its bounds are read, and the message embeds the range's
    // toString().
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    var result = value
    // The floor is tested first, so a value below the floor is never compared with the ceiling.
    if (result < (range.b() as Number).toInt()) {
        result = (range.b() as Number).toInt()
    } else if (result > (range.c() as Number).toInt()) {
        result = (range.c() as Number).toInt()
    }
    return result
}

/**
 * Long form of clampInt with the same require check and order; clampLong(-10L, 0L, 100L) is 0L.
 */
fun clampLong(value: Long, minimum: Long, maximum: Long): Long {
    require(minimum <= maximum) { "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum." }
    if (value < minimum) {
        return minimum
    }
    if (value > maximum) {
        return maximum
    }
    return value
}

/**
 * Clamps through the two-argument test W2.d_2.a rather than compareTo. Value becomes range.d when
 * a(value, d) holds and a(d, value) does not. Failing that, it becomes range.e under the mirrored
 * test. Otherwise it is returned as given, so the result is always value, d or e.
 */
fun clampComparableToRange(value: Comparable<*>, range: W2.d_2): Comparable<*> {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    var result = value
    val start = range.d
    // Requiring the reverse test to fail means that a value for which a holds in both directions
    // is left as it is at this bound.
    if (W2.d_2.a(result, start) && !W2.d_2.a(start, result)) {
        result = start
    } else {
        val end = range.e
        if (W2.d_2.a(end, result) && !W2.d_2.a(result, end)) {
            result = end
        }
    }
    return result
}

/**
 * Builds the continuation for block without running it. A block that is a J2.a_2 makes its own
 * through create(receiver, completion). Any other block is wrapped in I2.b_2 when
 * completion.context is the very object H2.j_2.d, compared by identity, and otherwise in I2.c_2,
 * which is also given that context.
 */
fun createCoroutineUnintercepted(receiver: H2.d_2, completion: H2.d_2, block: R2.e_2): H2.d_2 {
    val coroutine: H2.d_2
    if (block is J2.a_2) {
        coroutine = block.create(receiver, completion)
    } else {
        val context = completion.context
        coroutine = if (context === H2.j_2.d) I2.b_2(completion, receiver, block) else I2.c_2(completion, context, block, receiver)
    }
    return coroutine
}

fun newBuffer(): E2.c_2 = E2.c_2(10)

fun equalsInt(a: Int, b: Int): Boolean = a == b

/**
 * Walks the byte string one index at a time. The ten listed codes become two-character backslash
 * escapes, other codes from 32 through 126 are copied as their character, and every remaining
 * value becomes a backslash and three octal digits. For example, 10 gives \n, 65 gives A and 0
 * gives \000.
 */
fun escapeBytes(bytes: j_2): String {
    // Sized to the input length, which is exact only when every byte is copied as is; escapes take
    // two or four characters and let the builder grow.
    val builder = StringBuilder(bytes.size())
    for (index in 0 until bytes.size()) {
        // The when branches are tested in order, so 92, 34 and 39 are escaped even though they
        // also fall within 32..126.
        when (val value = bytes.b(index).toInt()) {
            7 -> builder.append("\\a")
            8 -> builder.append("\\b")
            92 -> builder.append("\\\\")
            34 -> builder.append("\\\"")
            39 -> builder.append("\\'")
            10 -> builder.append("\\n")
            13 -> builder.append("\\r")
            9 -> builder.append("\\t")
            11 -> builder.append("\\v")
            12 -> builder.append("\\f")
            in 32..126 -> builder.append(value.toChar())
            else -> {
                // Three-digit octal escape of the byte.
                val octal = "\\${
                    (value.shr(6).and(3) + 0x30).toChar()
                }${
                    (value.shr(3).and(7) + 0x30).toChar()
                }${
                    (value.and(7) + 0x30).toChar()
                }"
                // Each digit masks its own bits, so only the low eight bits count: 200 and -56
                // both give \310, because 3, 1 and 0 are bits 7-6, 5-3 and 2-0 of 11001000, and
                // adding 0x30 turns each into its digit character.
                builder.append(octal)
            }
        }
    }
    return builder.toString()
}

/**
 * Returns addIcon when it is set. Otherwise it builds the icon once through j0.d_2 under the name
 * Outlined.Add, with one fixed path from V0_2 filled with O_2(d0.s_2.b), then stores it in addIcon
 * and returns it. No argument affects the result.
 */
fun outlinedAddIcon(): j0.e_2 {
    val cached = addIcon
    if (cached != null) {
        return cached
    }
    val builder = j0.d_2("Outlined.Add", false)
    val defaultFillType = B_2.a
    val fill = O_2(d0.s_2.b)
    val path = V0_2(2)
    path.k(19.0f, 13.0f)
    path.h(-6.0f)
    path.q(6.0f)
    path.h(-2.0f)
    path.q(-6.0f)
    path.g(5.0f)
    path.q(-2.0f)
    path.h(6.0f)
    path.p(5.0f)
    path.h(2.0f)
    path.q(6.0f)
    path.h(6.0f)
    path.q(2.0f)
    path.c()
    j0.d_2.a(builder, path.d, fill)
    // The cache is written only after building finishes, so a call that throws partway leaves
    // addIcon null and the next call starts over.
    val icon = builder.b()
    addIcon = icon
    return icon
}

/**
 * Casts kClass to kotlin.jvm.internal.d_2 and returns what its a() yields as a Class; a KClass of
 * any other type throws ClassCastException here.
 */
fun javaClassOf(kClass: X2.c_2): Class<*> {
    return (kClass as kotlin.jvm.internal.d_2).a() as Class<*>
}

/**
 * Like javaClassOf, but a primitive class is swapped for its boxed class, matched by
 * Class.getName(): int gives java.lang.Integer and void gives java.lang.Void. A non-primitive
 * class such as String is returned at once, before the name is read.
 */
fun javaObjectTypeOf(kClass: X2.c_2): Class<*> {
    var type: Class<*> = (kClass as kotlin.jvm.internal.d_2).a()
    if (!type.isPrimitive) {
        return type
    }
    when (type.name) {
        "double" -> type = java.lang.Double::class.java
        "int" -> type = java.lang.Integer::class.java
        "byte" -> type = java.lang.Byte::class.java
        "char" -> type = java.lang.Character::class.java
        "long" -> type = java.lang.Long::class.java
        "void" -> type = java.lang.Void::class.java
        "boolean" -> type = java.lang.Boolean::class.java
        "float" -> type = java.lang.Float::class.java
        "short" -> type = java.lang.Short::class.java
        else -> {}
    }
    return type
}

/**
 * Same cache-then-build pattern as outlinedAddIcon, here using shareIcon and the name
 * Outlined.Share. Its one path starts at k_2.d and is given as four runs of calls, each ended by
 * path.c(), with the last three runs opened by path.k.
 */
fun outlinedShareIcon(): j0.e_2 {
    val cached = shareIcon
    if (cached != null) {
        return cached
    }
    val builder = j0.d_2("Outlined.Share", false)
    val defaultFillType = B_2.a
    val fill = O_2(d0.s_2.b)
    val path = k_2.d(18.0f, 16.08f)
    path.e(-0.76f, 0.0f, -1.44f, 0.3f, -1.96f, 0.77f)
    path.i(8.91f, 12.7f)
    path.e(0.05f, -0.23f, 0.09f, -0.46f, 0.09f, -0.7f)
    path.n(-0.04f, -0.47f, -0.09f, -0.7f)
    path.j(7.05f, -4.11f)
    path.e(0.54f, 0.5f, 1.25f, 0.81f, 2.04f, 0.81f)
    path.e(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
    path.n(-1.34f, -3.0f, -3.0f, -3.0f)
    path.n(-3.0f, 1.34f, -3.0f, 3.0f)
    path.e(0.0f, 0.24f, 0.04f, 0.47f, 0.09f, 0.7f)
    path.i(8.04f, 9.81f)
    path.d(7.5f, 9.31f, 6.79f, 9.0f, 6.0f, 9.0f)
    path.e(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
    path.n(1.34f, 3.0f, 3.0f, 3.0f)
    path.e(0.79f, 0.0f, 1.5f, -0.31f, 2.04f, -0.81f)
    path.j(7.12f, 4.16f)
    path.e(-0.05f, 0.21f, -0.08f, 0.43f, -0.08f, 0.65f)
    path.e(0.0f, 1.61f, 1.31f, 2.92f, 2.92f, 2.92f)
    path.n(2.92f, -1.31f, 2.92f, -2.92f)
    path.e(0.0f, -1.61f, -1.31f, -2.92f, -2.92f, -2.92f)
    path.c()
    path.k(18.0f, 4.0f)
    path.e(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f)
    path.n(-0.45f, 1.0f, -1.0f, 1.0f)
    path.n(-1.0f, -0.45f, -1.0f, -1.0f)
    path.n(0.45f, -1.0f, 1.0f, -1.0f)
    path.c()
    path.k(6.0f, 13.0f)
    path.e(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
    path.n(0.45f, -1.0f, 1.0f, -1.0f)
    path.n(1.0f, 0.45f, 1.0f, 1.0f)
    path.n(-0.45f, 1.0f, -1.0f, 1.0f)
    path.c()
    path.k(18.0f, 20.02f)
    path.e(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
    path.n(0.45f, -1.0f, 1.0f, -1.0f)
    path.n(1.0f, 0.45f, 1.0f, 1.0f)
    path.n(-0.45f, 1.0f, -1.0f, 1.0f)
    path.c()
    j0.d_2.a(builder, path.d, fill)
    val icon = builder.b()
    shareIcon = icon
    return icon
}

/**
 * Packs with the unit argument 4294967296L, which is 1 shl 32 and so sets bit 32; the result
 * therefore always has a nonzero unit field and isUnspecifiedTextUnit is false for it. The Double
 * is narrowed to Float first, so digits past Float precision are lost.
 */
fun doubleToSp(value: Double): Long = packTextUnit(value.toFloat(), 4294967296L)

/**
 * intToSp(15) packs the bits of 15f, 0x41700000, under 1 shl 32, giving 0x141700000. Ints whose
 * magnitude exceeds 2^24 may not convert to Float exactly.
 */
fun intToSp(value: Int): Long = packTextUnit(value.toFloat(), 4294967296L)

/**
 * Returns the intercepted form only when continuation is a J2.c_2 whose intercepted() is non-null,
 * and continuation itself in every other case, so the result is never null.
 */
fun intercepted(continuation: H2.d_2): H2.d_2 {
    var result = continuation
    val impl = continuation as? J2.c_2
    if (impl != null) {
        val interceptedContinuation = impl.intercepted()
        if (interceptedContinuation != null) {
            result = interceptedContinuation
        }
    }
    return result
}

/**
 * intToSp(15) yields 0x141700000, whose bits 32..39 hold 1, so it is not unspecified;
 * packTextUnit(v, 0L) always is, whatever v is.
 */
fun isUnspecifiedTextUnit(packed: Long): Boolean {
    val unitTypes = P0.m_2.b
    // The unit type lives in bits 32..39; zero means unspecified.
    return (packed and 0xff00000000L) == 0L
}

/**
 * Collections.singletonList gives a fixed one-element list: null is accepted as the element, and
 * add or remove throws UnsupportedOperationException.
 */
fun singletonListOf(element: Any?): List<*> = Collections.singletonList(element)

/**
 * Puts the raw IEEE bits of value in bits 0..31 and ORs unitType over the whole long, so any low
 * bits in unitType would merge with the value bits. The 0xffffffffL mask matters for negative
 * floats: -1f has bits 0xBF800000, and toLong() alone would sign-extend them into bits 32..63 and
 * overwrite the unit field.
 */
fun packTextUnit(value: Float, unitType: Long): Long {
    val packed = unitType or (value.toBits().toLong() and 0xffffffffL)
    val unitTypes = P0.m_2.b
    return packed
}

/**
 * Gets a T.h_2 from C1.x_2.G between composer.Q(-796080049) and composer.p(false). Its field c is
 * then assigned from composer.k(T.l_2.a) on every call of this function, whatever G returned, so c
 * reflects the latest call.
 */
fun rememberStateHolder(composer: K.p_2): T.h_2 {
    composer.Q(-796080049)
    val holder = C1.x_2.G(arrayOf<Any?>(), T.h_2.d, null, T.i_2.f, composer, 3072, 4) as T.h_2
    holder.c = composer.k(T.l_2.a) as T.j_2
    composer.p(false)
    return holder
}

/**
 * Keeps range.d and range.e and takes the direction from the sign of range.f: a range with f = -3
 * and step 2 gives W2.f_2(d, e, -2). A step of zero or less throws before range is read.
 */
fun stepRange(range: W2.h_2, step: Int): W2.f_2 {
    require(step > 0) { "Step must be positive, was: $step." }
    return W2.f_2(range.d, range.e, if (range.f > 0) step else step.unaryMinus())
}

/**
 * Indexes at or past the end are ignored without error. Only the upper bound is checked, so a
 * negative index still reaches the store and throws ArrayIndexOutOfBoundsException.
 */
fun clearArrayElement(index: Int, array: Array<Any?>) {
    if (index < array.size) {
        array[index] = null
    }
}

/**
 * 1 gives Hyphens.None, 2 gives Hyphens.Auto and Int.MIN_VALUE gives Hyphens.Unspecified; any
 * other value, 0 included, gives Invalid.
 */
fun hyphensName(value: Int): String =
    when {
        equalsInt(value, 1) -> "Hyphens.None"
        equalsInt(value, 2) -> "Hyphens.Auto"
        equalsInt(value, Int.MIN_VALUE) -> "Hyphens.Unspecified"
        else -> "Invalid"
    }

/**
 * Maps by ToolbarItem.ordinal rather than by name, so reordering ToolbarItem's constants changes
 * which action each item yields; an ordinal past 11 throws C2.g_2.
 */
fun toShareTarget(item: ToolbarItem): ToolbarAction =
    when (item.ordinal) {
        0 -> ToolbarAction.CLIPBOARD
        1 -> ToolbarAction.EMOJI
        2 -> ToolbarAction.VOICE
        3 -> ToolbarAction.TRANSLATE
        4 -> ToolbarAction.EDIT
        5 -> ToolbarAction.ASSISTANT
        6 -> ToolbarAction.PHOTO
        7 -> ToolbarAction.PHRASE
        8 -> ToolbarAction.THEME
        9 -> ToolbarAction.HEIGHT
        10 -> ToolbarAction.ONE_HAND
        11 -> ToolbarAction.ENCODING
        else -> throw C2.g_2()
    }

/**
 * Builds W2.h_2(start, endExclusive - 1, 1), so (0, 5) gives start 0, end 4 and step 1. The guard
 * returns W2.h_2.g when endExclusive is Int.MIN_VALUE, because subtracting 1 would wrap around to
 * Int.MAX_VALUE.
 */
fun downToRange(start: Int, endExclusive: Int): W2.h_2 {
    if (endExclusive <= Int.MIN_VALUE) {
        return W2.h_2.g
    }
    return W2.h_2(start, endExclusive - 1, 1)
}

/**
 * Searches node's descendants depth first and reports scrollable ones to consumer as A0.p_2(child,
 * depth + 1, bounds, coordinator). A child whose coordinator's W0() is true, or whose properties
 * hold B0.r_2.m or B0.r_2.i, is passed over together with everything below it. A child with
 * positive rounded bounds, the B0.i_2.e action and a B0.r_2.p entry whose b yields more than 0 is
 * reported and its subtree searched one level deeper. Any other child with positive bounds has its
 * children searched at the same depth.
 */
fun visitScrollCaptureCandidates(node: B0.o_2, depth: Int, consumer: A0.n_2) {
    val stack = M.d_2(arrayOfNulls<B0.o_2>(16))
    var children = node.g(false, false, false)
    outer@ while (true) {
        // Each pass of the outer loop adds the current children at index stack.f, then the inner
        // loop reads entries through stack.o(stack.f - 1) for as long as stack.m() holds.
        stack.d(stack.f, children)
        while (stack.m()) {
            val child = stack.o(stack.f - 1) as B0.o_2
            val childCoordinator = child.c()
            // A child whose coordinator is null passes this test and then reaches the
            // NullPointerException below.
            if (childCoordinator == null || !childCoordinator.W0()) {
                val config = child.d
                val properties = config.d
                if (!properties.containsKey(B0.r_2.m) && !properties.containsKey(B0.r_2.i)) {
                    val coordinator: a0_2? = child.c()
                    if (coordinator == null) {
                        W_2.i("Expected semantics node to have a coordinator.")
                        throw NullPointerException()
                    }
                    val windowBounds = V_2.e(coordinator)
                    // Rounding decides borderline children: left and right of 10.4 and 10.6 round
                    // to 10 and 11 and pass, while 10.2 and 10.4 both round to 10 and the child is
                    // dropped.
                    val left = Math.round(windowBounds.a_3)
                    val top = Math.round(windowBounds.b)
                    val right = Math.round(windowBounds.c)
                    val bottom = Math.round(windowBounds.d)
                    val bounds = P0.i_2(left, top, right, bottom)
                    if (left < right && top < bottom) {
                        val scrollAction = config.d[B0.i_2.e] as R2.e_2?
                        val scrollRange = properties[B0.r_2.p] as B0.h_2?
                        if (scrollAction != null && scrollRange != null &&
                            ((scrollRange.b as R2.a_2).invoke() as Number).toFloat() > 0.0f
                        ) {
                            val nextDepth = depth + 1
                            consumer.b(A0.p_2(child, nextDepth, bounds, coordinator))
                            visitScrollCaptureCandidates(child, nextDepth, consumer)
                            // Goes on with the siblings still on the stack; the recursive call has
                            // already covered this child's subtree at the deeper level.
                            continue
                        }
                        children = child.g(false, false, false)
                        // Jumps back to the outer loop, so this child's children are added to the
                        // stack and read before the remaining siblings.
                        continue@outer
                    }
                }
            }
        }
        // Reached once the inner loop stops; each recursive call for a reported child finishes the
        // same way before its caller continues.
        return
    }
}

/**
 * Builds a callback c.e_2 from K.d_2.O(onBack, composer) and enabled, then hands K.d_2.h a c.c_2
 * made from that callback and enabled. It then finds an F owner and takes its dispatcher through
 * a(). Dispatcher, lifecycle owner and a W0 built from them and the callback go to K.d_2.d.
 */
fun BackHandler(enabled: Boolean, onBack: R2.a_2, composer: K.p_2, changed: Int) {
    composer.S(-361453782)
    // Field one (mask 6) holds enabled and field two (mask 0x30) holds onBack. A field already set
    // in changed is kept; otherwise it becomes 4 or 2 (32 or 16 for onBack) from composer.g or
    // composer.f. The body is skipped only when bit 0 is clear, the fields hold 2 and 16, and
    // composer.x() is true, which is (dirty and 0x13) == 18.
    var dirty = if ((changed and 6) == 0) (if (composer.g(enabled)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.f(onBack)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        val currentOnBack: c0_2 = K.d_2.O(onBack, composer)
        composer.R(-971159753)
        var callbackValue = composer.G()
        val empty = K.l_2.a
        // Only when composer.G() returns empty is the callback built and written with composer.a0,
        // so later calls reuse the first c.e_2 and the enabled value passed at that time.
        if (callbackValue === empty) {
            callbackValue = c.e_2(currentOnBack, enabled)
            composer.a0(callbackValue)
        }
        val backCallback = callbackValue as c.e_2
        composer.p(false)
        composer.R(-971159481)
        // Uses a bitwise or rather than ||, so composer.f and composer.g both run on every call
        // whatever the first one returns.
        val enabledChanged = composer.f(backCallback) or composer.g(enabled)
        var updaterValue = composer.G()
        if (enabledChanged || updaterValue === empty) {
            updaterValue = c.c_2(0, backCallback, enabled)
            composer.a0(updaterValue)
        }
        val updateEnabled = updaterValue as R2.a_2
        composer.p(false)
        K.d_2.h(updateEnabled, composer)
        composer.R(-2068013981)
        // The owner is looked up in three places in turn: the local c.h_2.a, then a chain of
        // Y2.i_2 calls starting from LocalView, then the Context chain below; the first non-null
        // result is used.
        var owner = composer.k(c.h_2.a) as F?
        composer.R(1680121597)
        if (owner == null) {
            val view = composer.k(LocalView) as View
            owner = Y2.i_2.o0(Y2.i_2.r0(Y2.i_2.p0(view, G_2.g), G_2.h)) as F?
        }
        composer.p(false)
        if (owner == null) {
            // Walk the ContextWrapper chain until an owner is found.
            var context = composer.k(LocalContext) as Context?
            while (true) {
                // A ContextWrapper that is also an F ends the walk with itself as owner. Any
                // context that is not a ContextWrapper, including null and an F that does not
                // extend ContextWrapper, ends it with null.
                if (context is ContextWrapper) {
                    if (context !is F) {
                        context = context.baseContext
                        continue
                    }
                } else {
                    context = null
                }
                owner = context as F?
                break
            }
        }
        composer.p(false)
        // With no owner from any of the three lookups, composition fails here rather than going on
        // without a dispatcher.
        if (owner == null) {
            throw IllegalStateException("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
        }
        val dispatcher: D = owner.a()
        val lifecycleOwner = composer.k(LocalLifecycleOwner) as androidx.lifecycle.u_2
        composer.R(-971159120)
        // Again a bitwise or, so all three checks run; a new W0 is built and stored when any of
        // them is true or nothing is stored yet.
        val effectChanged = composer.f(dispatcher) or composer.f(lifecycleOwner) or composer.f(backCallback)
        var effectValue = composer.G()
        if (effectChanged || effectValue === empty) {
            effectValue = W0(dispatcher, lifecycleOwner, backCallback, 5)
            composer.a0(effectValue)
        }
        val registration = effectValue as R2.c_2
        composer.p(false)
        K.d_2.d(lifecycleOwner, dispatcher, registration, composer)
    }
    // Runs after both branches, so a skipped call also stores c.d_2 with this call's enabled,
    // changed and onBack.
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = c.d_2(enabled, changed, onBack)
    }
}

/**
 * Scans the words for Arabic script, then draws one full-width l2_2.a frame in theme's
 * surfaceColor, bordered through k2.n_2.a with theme's borderColor, with SuggestionBarContent as
 * its content and the scan result passed in.
 */
fun SuggestionBar(
    theme: KeyboardTheme,
    words: List<*>,
    height: Float,
    modifier: W.q_2?,
    fontFamily: I0.e_2?,
    forceLeftToRight: Boolean,
    composer: K.p_2,
    changed: Int,
) {
    composer.S(-1764239131)
    // Fields are theme in bits 1-3, words 4-6, height 7-9, modifier 10-12 (forced to 0xc00),
    // fontFamily 13-15 and forceLeftToRight 16-18. The skip test (dirty and 0x12493) == 74898
    // needs bit 0 clear and the lower value in every field: 2, 16, 128, 1024, 8192 and 65536.
    var dirty = if ((changed and 6) == 0) (if (composer.h(theme)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.h(words)) 32 else 16)
    if ((changed and 0x180) == 0) dirty = dirty or (if (composer.c(height)) 256 else 128)
    dirty = dirty or 0xc00
    if ((changed and 0x6000) == 0) dirty = dirty or (if (composer.f(fontFamily)) 16384 else 8192)
    if ((0x30000 and changed) == 0) dirty = dirty or (if (composer.g(forceLeftToRight)) 131072 else 65536)
    val appliedModifier: W.q_2?
    if ((dirty and 0x12493) == 74898 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        var hasArabicScript = false
        // With forceLeftToRight set or no words, the scan is skipped and hasArabicScript stays
        // false. Otherwise it stops at the first match, so a single U+0645 in the third word sets
        // the flag and later words are never read.
        if (!forceLeftToRight && !words.isEmpty()) {
            // Arabic, Arabic Supplement and Arabic Extended-A blocks.
            outer@ for (word in words) {
                // Every element is cast to String, so a non-String element throws
                // ClassCastException once the scan reaches it.
                val text = word as String
                for (index in 0 until text.length) {
                    val ch = text[index]
                    // The upper bounds are exclusive: U+06FF and U+077F count, while U+0700 and
                    // U+0780 do not.
                    if ('\u0600' <= ch && ch < '\u0700' || '\u0750' <= ch && ch < '\u0780' ||
                        '\u08a0' <= ch && ch < '\u0900'
                    ) {
                        hasArabicScript = true
                        break@outer
                    }
                }
            }
        }
        l2_2.a(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), (composer.k(C1_2.a) as B1_2).b,
            I_2.c(theme.surfaceColor), 0L, 0.0f, 0.0f, k2.n_2.a(0.6f, I_2.c(theme.borderColor)),
            S.f_2.b(1073924650, SuggestionBarContent(forceLeftToRight, hasArabicScript, words, theme, height, fontFamily), composer),
            composer, 12582912, 56,
        )
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = SuggestionBarRestart(theme, words, height, appliedModifier, fontFamily, forceLeftToRight, changed)
    }
}

/**
 * Runs block at once on the calling thread, passing it a wrapper around completion. The wrapper is
 * I2.d_2 when completion.context is H2.j_2.d by identity, and I2.e_2 with that context otherwise.
 * Whatever block returns is passed back unchanged.
 */
fun startCoroutineUninterceptedOrReturn(block: R2.e_2, receiver: Any?, completion: H2.d_2): Any? {
    val context = completion.context
    val continuation: J2.a_2 = if (context === H2.j_2.d) I2.d_2(completion) else I2.e_2(completion, context)
    return block.invoke(receiver, continuation)
}

/**
 * Works like SuggestionBar with a hint added: the same Arabic scan feeds
 * HintedSuggestionBarContent, which also receives hint, inside the same full-width frame in
 * theme's colors.
 */
fun HintedSuggestionBar(
    theme: KeyboardTheme,
    words: List<*>,
    modifier: W.q_2?,
    fontFamily: I0.e_2?,
    forceLeftToRight: Boolean,
    selectedIndex: Int,
    hint: String?,
    composer: K.p_2,
    changed: Int,
) {
    composer.S(1570048235)
    var dirty = if ((changed and 6) == 0) (if (composer.h(theme)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.h(words)) 32 else 16)
    // 0xd80 fills the modifier and fontFamily fields (bits 7-8 and 10-11) and 0x30000 fills the
    // selectedIndex field, so only theme, words, forceLeftToRight and hint go through composer
    // checks. Hint's field sits at bits 19-21, which is why the mask widens to 0x92493 with the
    // target 599186.
    dirty = dirty or 0xd80
    if ((changed and 0x6000) == 0) dirty = dirty or (if (composer.g(forceLeftToRight)) 16384 else 8192)
    dirty = dirty or 0x30000
    if ((0x180000 and changed) == 0) dirty = dirty or (if (composer.f(hint)) 1048576 else 524288)
    val appliedModifier: W.q_2?
    val appliedFontFamily: I0.e_2?
    var index = selectedIndex
    if ((dirty and 0x92493) == 599186 && composer.x()) {
        composer.L()
        appliedModifier = modifier
        appliedFontFamily = fontFamily
    } else {
        val base = W.n_2.a
        var hasArabicScript = false
        if (!forceLeftToRight && !words.isEmpty()) {
            // Arabic, Arabic Supplement and Arabic Extended-A blocks.
            outer@ for (word in words) {
                val text = word as String
                for (position in 0 until text.length) {
                    val ch = text[position]
                    if ('\u0600' <= ch && ch < '\u0700' || '\u0750' <= ch && ch < '\u0780' ||
                        '\u08a0' <= ch && ch < '\u0900'
                    ) {
                        hasArabicScript = true
                        break@outer
                    }
                }
            }
        }
        l2_2.a(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), (composer.k(C1_2.a) as B1_2).b,
            I_2.c(theme.surfaceColor), 0L, 0.0f, 0.0f, k2.n_2.a(0.6f, I_2.c(theme.borderColor)),
            S.f_2.b(-1615796944, HintedSuggestionBarContent(hint, theme, forceLeftToRight, hasArabicScript, words, -1, null), composer),
            composer, 12582912, 56,
        )
        appliedModifier = base
        index = -1
        appliedFontFamily = null
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = HintedSuggestionBarRestart(theme, words, appliedModifier, appliedFontFamily, forceLeftToRight, index, hint, changed)
    }
}

/**
 * Shows text in one of two ways. When adaptive, it calls AppText.AdaptiveText with color and
 * intToSp(15). Otherwise it calls q2_2.b with a K_2.a style built on the j style of the y2_2 from
 * z2_2.a and on fontFamily, with O0.h_2.d in one slot when underlined. Only the second path reads
 * fontFamily and underlined.
 */
fun KeyLabel(
    text: String,
    fontFamily: I0.e_2?,
    adaptive: Boolean,
    color: Long,
    underlined: Boolean,
    composer: K.p_2,
    changed: Int,
) {
    composer.S(719041727)
    var dirty = if ((changed and 6) == 0) (if (composer.f(text)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.f(fontFamily)) 32 else 16)
    if ((changed and 0x180) == 0) dirty = dirty or (if (composer.g(adaptive)) 256 else 128)
    if ((changed and 0xc00) == 0) dirty = dirty or (if (composer.e(color)) 2048 else 1024)
    if ((changed and 0x6000) == 0) dirty = dirty or (if (composer.g(underlined)) 16384 else 8192)
    // The mask 0x2493 with target 9362 requires bit 0 clear and the lower value in all five
    // fields: 2 + 16 + 128 + 1024 + 8192.
    if ((dirty and 0x2493) == 9362 && composer.x()) {
        composer.L()
    } else if (adaptive) {
        composer.Q(118807506)
        AppText.AdaptiveText(
            text, 88, null, color, intToSp(15), false, 0, composer,
            (dirty and 0x1c00) or ((dirty and 0xe) or 0x6030), 100,
        )
        composer.p(false)
    } else {
        composer.Q(118910705)
        // (dirty shr 3) and 0x380 moves color's field down from bits 10-12 (0x1c00) to bits 7-9,
        // the place of q2_2.b's third argument, while text keeps bits 1-3.
        q2_2.b(
            text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
            K_2.a(
                (composer.k(z2_2.a) as y2_2).j, 0L, 0L, null, fontFamily, 0L, if (underlined) O0.h_2.d else null,
                0, 0, 0L, null, null, 16773087,
            ),
            composer, (dirty and 0xe) or ((dirty shr 3) and 0x380), 3072, 57338,
        )
        composer.p(false)
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = KeyLabelRestart(text, fontFamily, adaptive, color, underlined, changed)
    }
}

/**
 * The background is the p color of the H_2 read from H.J_2.a when selected, and its G color passed
 * through d0.s_2.b with 0.55f otherwise. A border of width 1f in the a color is added only when
 * selected, and label, emphasized and textColor go straight to SelectableChipContent.
 */
fun SelectableChip(selected: Boolean, label: String?, emphasized: Boolean, textColor: Long, composer: K.p_2, changed: Int) {
    composer.S(-1398114389)
    var dirty = if ((changed and 6) == 0) (if (composer.g(selected)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.f(label)) 32 else 16)
    if ((changed and 0x180) == 0) dirty = dirty or (if (composer.g(emphasized)) 256 else 128)
    if ((changed and 0xc00) == 0) dirty = dirty or (if (composer.e(textColor)) 2048 else 1024)
    // Mask 0x493 with target 1170 covers all four fields: bit 0 clear and the values 2, 16, 128
    // and 1024.
    if ((dirty and 0x493) == 1170 && composer.x()) {
        composer.L()
    } else {
        val shape = (composer.k(C1_2.a) as B1_2).b
        val background: Long
        if (selected) {
            composer.Q(-741682101)
            background = (composer.k(H.J_2.a) as H_2).p
            composer.p(false)
        } else {
            composer.Q(-741618582)
            background = d0.s_2.b(0.55f, (composer.k(H.J_2.a) as H_2).G)
            composer.p(false)
        }
        composer.Q(114627676)
        val border: n.u_2? = if (selected) k2.n_2.a(1f, (composer.k(H.J_2.a) as H_2).a) else null
        composer.p(false)
        l2_2.a(
            null, shape, background, 0L, 0.0f, 0.0f, border,
            S.f_2.b(-1088358970, SelectableChipContent(selected, label, emphasized, textColor), composer),
            composer, 12582912, 57,
        )
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = SelectableChipRestart(selected, label, emphasized, textColor, changed)
    }
}

/**
 * The parameters come in the order changed, composer, selected. The node's modifier joins
 * c_2.i(base, 18f) with k2.l_2.d using Dimens.borderWidth, the ring color and w.e_2.a. The ring
 * color is the a color of the H_2 read from H.J_2.a when selected and its B color otherwise.
 */
fun RadioDot(changed: Int, composer: K.p_2, selected: Boolean) {
    composer.S(-1074879921)
    val dirty = if ((changed and 6) == 0) (if (composer.g(selected)) 4 else 2) or changed else changed
    // With a single field, the test is (dirty and 3) == 2: bit 0 clear and selected's field
    // holding 2.
    if ((dirty and 3) == 2 && composer.x()) {
        composer.L()
    } else {
        val ringColor: Long
        if (selected) {
            composer.Q(856102587)
            ringColor = (composer.k(H.J_2.a) as H_2).a
            composer.p(false)
        } else {
            composer.Q(856157364)
            ringColor = (composer.k(H.J_2.a) as H_2).B
            composer.p(false)
        }
        val base = W.n_2.a
        val sized = androidx.compose.foundation.layout.c_2.i(base, 18f)
        val borderWidth = Dimens.borderWidth
        val circle = w.e_2.a
        val ringModifier = k2.l_2.d(sized, borderWidth, ringColor, circle)
        val measurePolicy: s0.F = r.o_2.e(W.b_2.h, false)
        val hash = composer.P
        val locals: n0_2 = composer.m()
        val nodeModifier = W.a_2.d(composer, ringModifier)
        val constructor = u0.j_2.b
        composer.U()
        // composer.l(constructor) is called when composer.O is true and composer.d0() otherwise.
        // The setters that follow then run in the same order on both paths: measure policy,
        // locals, the hash (only when O is true or the stored value differs from hash), then the
        // modifier.
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.d0()
        }
        K.d_2.S(composer, u0.j_2.f, measurePolicy)
        K.d_2.S(composer, u0.j_2.e, locals)
        val setHash = u0.j_2.g
        if (composer.O || composer.G() != hash) {
            kotlin.jvm.internal.k_2.j(hash, composer, hash, setHash)
        }
        K.d_2.S(composer, u0.j_2.d, nodeModifier)
        composer.Q(-1821473769)
        // The inner 8f circle in the a color is emitted only when selected, before
        // composer.p(true) closes the node opened above.
        if (selected) {
            r.o_2.a(
                androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.c_2.i(base, 8f), (composer.k(H.J_2.a) as H_2).a, circle,
                ),
                composer, 0,
            )
        }
        composer.p(false)
        composer.p(true)
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = RadioDotRestart(changed, 1, selected)
    }
}

/**
 * Only the track color and the thumb alignment depend on checked. The track uses activeColor when
 * checked and the H color of the H_2 from H.J_2.a otherwise, and it holds a 14f circle in the p
 * color, aligned by W.b_2.i when checked and W.b_2.g otherwise.
 */
fun ToggleIndicator(checked: Boolean, activeColor: Long, composer: K.p_2, changed: Int) {
    composer.S(-1273722491)
    var dirty = if ((changed and 6) == 0) (if (composer.g(checked)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.e(activeColor)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        composer.Q(793575615)
        val trackColor = if (checked) activeColor else (composer.k(H.J_2.a) as H_2).H
        composer.p(false)
        val thumbAlignment: W.i_2 = if (checked) W.b_2.i else W.b_2.g
        val base = W.n_2.a
        val trackModifier = androidx.compose.foundation.layout.b_2.d(
            androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.c_2.m(34f), 20f),
                trackColor, w.e_2.a(10f),
            ),
            3f,
        )
        val measurePolicy: s0.F = r.o_2.e(thumbAlignment, false)
        val hash = composer.P
        val locals: n0_2 = composer.m()
        val nodeModifier = W.a_2.d(composer, trackModifier)
        val constructor = u0.j_2.b
        composer.U()
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.d0()
        }
        K.d_2.S(composer, u0.j_2.f, measurePolicy)
        K.d_2.S(composer, u0.j_2.e, locals)
        val setHash = u0.j_2.g
        if (composer.O || composer.G() != hash) {
            kotlin.jvm.internal.k_2.j(hash, composer, hash, setHash)
        }
        K.d_2.S(composer, u0.j_2.d, nodeModifier)
        r.o_2.a(
            androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.i(base, 14f), (composer.k(H.J_2.a) as H_2).p, w.e_2.a,
            ),
            composer, 0,
        )
        composer.p(true)
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        // Arguments go in as changed, activeColor, checked, the reverse of this function's own
        // parameter order.
        scope.d = ToggleIndicatorRestart(changed, activeColor, checked)
    }
}

/**
 * Draws action with a ToolbarActionDrawer passed to i1.r_2.c. Two Paint objects with
 * ANTI_ALIAS_FLAG and one Path are each made the first time their slot reads as empty, then reused
 * on every later call, so drawing does not allocate them again.
 */
fun ToolbarActionIcon(action: ToolbarAction, color: Long, modifier: W.q_2, composer: K.p_2, changed: Int) {
    composer.S(-2008003038)
    var dirty = if ((changed and 6) == 0) (if (composer.f(action)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.e(color)) 32 else 16)
    if ((changed and 0x180) == 0) dirty = dirty or (if (composer.f(modifier)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.x()) {
        composer.L()
    } else {
        composer.Q(-762677785)
        var strokeValue = composer.G()
        val empty = K.l_2.a
        if (strokeValue === empty) {
            strokeValue = Paint(Paint.ANTI_ALIAS_FLAG)
            composer.a0(strokeValue)
        }
        val strokePaint = strokeValue as Paint
        var fillValue = k_2.e(-762675961, composer, false)
        if (fillValue === empty) {
            fillValue = Paint(Paint.ANTI_ALIAS_FLAG)
            composer.a0(fillValue)
        }
        val fillPaint = fillValue as Paint
        var pathValue = k_2.e(-762674159, composer, false)
        if (pathValue === empty) {
            pathValue = Path()
            composer.a0(pathValue)
        }
        val path = pathValue as Path
        composer.p(false)
        composer.Q(-762672566)
        // The drawer is rebuilt when color's field holds 32 or action's field holds 4, which
        // happens when composer.e or composer.f returned true or changed passed that value, or
        // when the paints or the path are reported as changed; otherwise the stored
        // ToolbarActionDrawer is reused.
        val drawChanged = composer.h(strokePaint) or ((dirty and 0x70) == 32) or ((dirty and 0xe) == 4) or
            composer.h(fillPaint) or composer.h(path)
        var drawValue = composer.G()
        if (drawChanged || drawValue === empty) {
            drawValue = ToolbarActionDrawer(strokePaint, color, action, fillPaint, path)
            composer.a0(drawValue)
        }
        val onDraw = drawValue as R2.c_2
        composer.p(false)
        // (dirty shr 6) and 0xe moves modifier's field down from bits 7-9 to bits 1-3, the place
        // of i1.r_2.c's first argument.
        i1.r_2.c(modifier, onDraw, composer, (dirty shr 6) and 0xe)
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = ToolbarActionIconRestart(action, color, modifier, changed)
    }
}

/**
 * Places LabelledContent(expanded, appName, 4) in a full-width l2_2.a frame with the c shape of
 * the B1_2 from C1_2.a and the F color of the H_2 from H.J_2.a. AppNameBanner uses the same frame
 * with other content, and the two store AppNameRestart with 0 here and 1 there as the last
 * argument.
 */
fun AppNameCard(appName: String, expanded: Boolean, modifier: W.q_2?, composer: K.p_2, changed: Int) {
    composer.S(789463606)
    var dirty = if ((changed and 6) == 0) changed or (if (composer.f(appName)) 4 else 2) else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.g(expanded)) 32 else 16)
    // Bits 7-8 are forced for modifier, so the skip test (dirty and 0x93) == 146 depends only on
    // bit 0, appName and expanded, with 146 being 2 + 16 + 128.
    dirty = dirty or 0x180
    val appliedModifier: W.q_2?
    if ((dirty and 0x93) == 146 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        l2_2.a(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), (composer.k(C1_2.a) as B1_2).c,
            (composer.k(H.J_2.a) as H_2).F, 0L, 0.0f, 0.0f, null,
            S.f_2.b(-160006127, LabelledContent(expanded, appName, 4), composer),
            composer, 12582912, 120,
        )
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = AppNameRestart(appName, expanded, appliedModifier, changed, 0)
    }
}

/**
 * Bit 2 of defaults marks highlighted as left out: its field is set to 0x30 without a composer
 * check, and isHighlighted becomes false when the body runs. The text color is the w color of the
 * H_2 when highlighted and its s color otherwise, and text goes to AppText.BodyText with a
 * modifier from b_2.e using Dimens.horizontalPadding and Dimens.smallSpacing.
 */
fun HintText(text: String, highlighted: Boolean, composer: K.p_2, changed: Int, defaults: Int) {
    composer.S(-1636360118)
    var dirty = if ((changed and 6) == 0) (if (composer.f(text)) 4 else 2) or changed else changed
    val defaultHighlighted = defaults and 2
    if (defaultHighlighted != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.g(highlighted)) 32 else 16)
    }
    var isHighlighted = highlighted
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        // The default is applied only inside the running branch; on a skipped call isHighlighted
        // keeps the passed value, and that value goes into HintTextRestart.
        if (defaultHighlighted != 0) {
            isHighlighted = false
        }
        val style = (composer.k(z2_2.a) as y2_2).l
        val textColor: Long
        if (isHighlighted) {
            composer.Q(1527711384)
            textColor = (composer.k(H.J_2.a) as H_2).w
        } else {
            composer.Q(1527712579)
            textColor = (composer.k(H.J_2.a) as H_2).s
        }
        composer.p(false)
        AppText.BodyText(
            text, androidx.compose.foundation.layout.b_2.e(W.n_2.a, Dimens.horizontalPadding, Dimens.smallSpacing),
            textColor, style, null, 0.0f, 0, composer, (dirty and 0xe) or 0x30, 112,
        )
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = HintTextRestart(changed, defaults, text, isHighlighted)
    }
}

/**
 * Draws with KeyboardPreviewDrawer through i1.r_2.c on a full-width canvas modifier whose c_2.d
 * height is appliedHeight. Bits of defaults mark arguments that were left out: 4 for height, 8 for
 * showHints, 0x10 for mode, 0x20 for showPopup and 0x40 for showLabels. When the body runs, these
 * become 92f, false, HighlightMode.OFF, false and false.
 */
fun KeyboardPreview(
    theme: KeyboardTheme,
    modifier: W.q_2?,
    height: Float,
    showHints: Boolean,
    mode: HighlightMode?,
    showPopup: Boolean,
    showLabels: Boolean,
    composer: K.p_2,
    changed: Int,
    defaults: Int,
) {
    composer.S(1449070635)
    val dirtyTheme = if ((changed and 6) == 0) (if (composer.h(theme)) 4 else 2) or changed else changed
    var dirty = dirtyTheme or 0x30
    // A defaulted height also forces its field to 0x180 (with 0x30 for modifier), so it is never
    // checked through the composer. defaults = 0x7c (4 + 8 + 0x10 + 0x20 + 0x40) defaults all five
    // arguments and leaves only theme to be checked.
    val defaultHeight = defaults and 4
    if (defaultHeight != 0) {
        dirty = dirtyTheme or 0x1b0
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.c(height)) 256 else 128)
    }
    val defaultShowHints = defaults and 8
    if (defaultShowHints != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.g(showHints)) 2048 else 1024)
    }
    val defaultMode = defaults and 0x10
    var appliedMode = mode
    if (defaultMode != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.f(mode)) 16384 else 8192)
    }
    val defaultShowPopup = defaults and 0x20
    if (defaultShowPopup != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.g(showPopup)) 131072 else 65536)
    }
    val defaultShowLabels = defaults and 0x40
    if (defaultShowLabels != 0) {
        dirty = dirty or 0x180000
    } else if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composer.g(showLabels)) 1048576 else 524288)
    }
    var appliedHeight = height
    var appliedShowHints = showHints
    var appliedShowPopup = showPopup
    var appliedShowLabels = showLabels
    val appliedModifier: W.q_2?
    if ((dirty and 0x92493) == 599186 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        // Defaults are applied only when the body runs; a skipped call keeps the passed values,
        // and those go into KeyboardPreviewRestart.
        if (defaultHeight != 0) {
            appliedHeight = 92f
        }
        if (defaultShowHints != 0) {
            appliedShowHints = false
        }
        if (defaultMode != 0) {
            appliedMode = HighlightMode.OFF
        }
        if (defaultShowPopup != 0) {
            appliedShowPopup = false
        }
        if (defaultShowLabels != 0) {
            appliedShowLabels = false
        }
        val canvasModifier = androidx.compose.foundation.layout.c_2.d(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), appliedHeight,
        )
        composer.Q(-1973517864)
        // Height is not part of this key, so changing only height updates the canvas modifier but
        // keeps the stored drawer. Mode, showHints, showPopup and showLabels count when their
        // fields hold the higher value: 16384, 2048, 131072 and 1048576.
        val drawChanged = composer.h(theme) or ((0xe000 and dirty) == 16384) or ((dirty and 0x1c00) == 2048) or
            ((0x70000 and dirty) == 131072) or ((dirty and 0x380000) == 1048576)
        var drawValue = composer.G()
        if (drawChanged || drawValue === K.l_2.a) {
            drawValue = KeyboardPreviewDrawer(theme, appliedMode, appliedShowHints, appliedShowPopup, appliedShowLabels)
            composer.a0(drawValue)
        }
        val onDraw = drawValue as R2.c_2
        composer.p(false)
        i1.r_2.c(canvasModifier, onDraw, composer, 0)
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = KeyboardPreviewRestart(
            theme, appliedModifier, appliedHeight, appliedShowHints, appliedMode, appliedShowPopup, appliedShowLabels,
            changed, defaults,
        )
    }
}

/**
 * The parameters come in the order changed, composer, value, selected, while dirty's first field
 * belongs to selected and its second to value. The background is the p color of the H_2 when value
 * is non-null and d0.s_2.f when it is null. Selected adds a 1f border in the a color, and
 * LabelledContent(selected, value, 5) fills the chip.
 */
fun OptionalValueChip(changed: Int, composer: K.p_2, value: String?, selected: Boolean) {
    composer.S(598909622)
    var dirty = if ((changed and 6) == 0) (if (composer.g(selected)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.f(value)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        val shape = (composer.k(C1_2.a) as B1_2).b
        composer.Q(-263578439)
        val background = if (value != null) (composer.k(H.J_2.a) as H_2).p else d0.s_2.f
        composer.p(false)
        composer.Q(-263573879)
        val border: n.u_2? = if (selected) k2.n_2.a(1f, (composer.k(H.J_2.a) as H_2).a) else null
        composer.p(false)
        l2_2.a(
            null, shape, background, 0L, 0.0f, 0.0f, border,
            S.f_2.b(1459687931, LabelledContent(selected, value, 5), composer),
            composer, 12582912, 57,
        )
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = OptionalValueChipRestart(selected, value, changed)
    }
}

/**
 * Emits one layout node with measure policy Q_2.a and the given modifier, then calls content
 * inside it before composer.p(true) closes the node.
 */
fun SimpleLayout(modifier: W.q_2, content: S.a_2, composer: K.p_2, changed: Int) {
    composer.S(-2105228848)
    var dirty = if ((changed and 6) == 0) (if (composer.f(modifier)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.h(content)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        val measurePolicy = Q_2.a
        val hash = composer.P
        val locals: n0_2 = composer.m()
        val nodeModifier = W.a_2.d(composer, modifier)
        val constructor = u0.j_2.b
        // This works out to (dirty shr 3) and 0xe after the use below. The shl 6 with mask 0x380
        // keeps only the ((dirty shr 3) and 0xe) part, and the later shr 6 with 0xe drops the or
        // 6. A content field of 32 therefore reaches content as 4.
        val contentChanged =
            (((((dirty shl 3) and 0x70) or (((dirty shr 3) and 0xe) or 0x180)) shl 6) and 0x380) or 6
        composer.U()
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.d0()
        }
        K.d_2.S(composer, u0.j_2.f, measurePolicy)
        K.d_2.S(composer, u0.j_2.e, locals)
        val setHash = u0.j_2.g
        if (composer.O || composer.G() != hash) {
            kotlin.jvm.internal.k_2.j(hash, composer, hash, setHash)
        }
        K.d_2.S(composer, u0.j_2.d, nodeModifier)
        content.invoke(composer, (contentChanged shr 6) and 0xe)
        composer.p(true)
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = S_2(modifier, content, changed, 0)
    }
}

/**
 * Uses the same frame, full width and checks as AppNameCard. Its content is AppNameBannerContent
 * built from the AppStrings read from AppLocals.appStrings, so the banner's strings come from
 * whatever that local provides.
 */
fun AppNameBanner(appName: String, expanded: Boolean, modifier: W.q_2?, composer: K.p_2, changed: Int) {
    composer.S(-1741313769)
    var dirty = if ((changed and 6) == 0) changed or (if (composer.f(appName)) 4 else 2) else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.g(expanded)) 32 else 16)
    dirty = dirty or 0x180
    val appliedModifier: W.q_2?
    if ((dirty and 0x93) == 146 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        val strings = composer.k(AppLocals.appStrings) as AppStrings
        l2_2.a(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), (composer.k(C1_2.a) as B1_2).c,
            (composer.k(H.J_2.a) as H_2).F, 0L, 0.0f, 0.0f, null,
            S.f_2.b(-750419598, AppNameBannerContent(strings, appName, expanded), composer),
            composer, 12582912, 120,
        )
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = AppNameRestart(appName, expanded, appliedModifier, changed, 1)
    }
}

/**
 * Shows after, with before when one is given, through ConversionPreviewContent in a full-width
 * l2_2.a frame. The frame has the b shape, the p color of the H_2 and a 1f border in its B color.
 * Bits 4, 8 and 0x10 of defaults mark before, fontFamily and highlighted as left out, and these
 * become null, null and false when the body runs.
 */
fun ConversionPreview(
    after: String,
    modifier: W.q_2?,
    before: String?,
    fontFamily: I0.e_2?,
    highlighted: Boolean,
    expanded: Boolean,
    composer: K.p_2,
    changed: Int,
    defaults: Int,
) {
    composer.S(-306675433)
    val dirtyAfter = if ((changed and 6) == 0) (if (composer.f(after)) 4 else 2) or changed else changed
    var dirty = dirtyAfter or 0x30
    val defaultBefore = defaults and 4
    var beforeText = before
    if (defaultBefore != 0) {
        dirty = dirtyAfter or 0x1b0
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.f(before)) 256 else 128)
    }
    val defaultFontFamily = defaults and 8
    var appliedFontFamily = fontFamily
    if (defaultFontFamily != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.f(fontFamily)) 2048 else 1024)
    }
    val defaultHighlighted = defaults and 0x10
    if (defaultHighlighted != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.g(highlighted)) 16384 else 8192)
    }
    // The skip test ORs in 0x30000 for expanded's field and modifier's field is forced to 0x30, so
    // neither of them is checked through the composer or takes part in skipping.
    var isHighlighted = highlighted
    var isExpanded = expanded
    val appliedModifier: W.q_2?
    if (((dirty or 0x30000) and 0x12493) == 74898 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        if (defaultBefore != 0) {
            beforeText = null
        }
        if (defaultFontFamily != 0) {
            appliedFontFamily = null
        }
        if (defaultHighlighted != 0) {
            isHighlighted = false
        }
        val fillModifier = androidx.compose.foundation.layout.c_2.c(base, 1.0f)
        val shape = (composer.k(C1_2.a) as B1_2).b
        val colorScheme: X0_2 = H.J_2.a
        val background = (composer.k(colorScheme) as H_2).p
        val border: n.u_2 = k2.n_2.a(1f, (composer.k(colorScheme) as H_2).B)
        isExpanded = true
        l2_2.a(
            fillModifier, shape, background, 0L, 0.0f, 0.0f, border,
            S.f_2.b(18028722, ConversionPreviewContent(isHighlighted, beforeText, appliedFontFamily, after, true), composer),
            composer, 12582912, 56,
        )
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = ConversionPreviewRestart(
            after, appliedModifier, beforeText, appliedFontFamily, isHighlighted, isExpanded, changed, defaults,
        )
    }
}

/**
 * Draws action through ToolbarActionIcon at the size c_2.i(W.n_2.a, 22f), in the given color.
 */
fun ToolbarActionGlyph(action: ToolbarAction, color: Long, composer: K.p_2, changed: Int) {
    composer.S(1577344137)
    var dirty = if ((changed and 6) == 0) (if (composer.f(action)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.e(color)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.x()) {
        composer.L()
    } else {
        // The flags keep action's and color's fields and set 0x180 for the modifier, so
        // ToolbarActionIcon skips its own composer.f(modifier) check and keeps those bits as
        // given.
        ToolbarActionIcon(
            action, color, androidx.compose.foundation.layout.c_2.i(W.n_2.a, 22f), composer,
            (dirty and 0xe) or 0x180 or (dirty and 0x70),
        )
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = ToolbarActionGlyphRestart(action, color, changed)
    }
}

/**
 * Uses the same full-width frame as SuggestionBar, in theme's surfaceColor and borderColor, filled
 * by ThemedContent(theme, 9, items); the record it stores is ThemedRestart with 10 as the last
 * argument.
 */
fun ToolbarItemsBar(theme: KeyboardTheme, items: List<*>, modifier: W.q_2?, composer: K.p_2, changed: Int) {
    composer.S(-185772183)
    var dirty = if ((changed and 6) == 0) changed or (if (composer.h(theme)) 4 else 2) else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (composer.h(items)) 32 else 16)
    dirty = dirty or 0x180
    val appliedModifier: W.q_2?
    if ((dirty and 0x93) == 146 && composer.x()) {
        composer.L()
        appliedModifier = modifier
    } else {
        val base = W.n_2.a
        l2_2.a(
            androidx.compose.foundation.layout.c_2.c(base, 1.0f), (composer.k(C1_2.a) as B1_2).b,
            I_2.c(theme.surfaceColor), 0L, 0.0f, 0.0f, k2.n_2.a(0.6f, I_2.c(theme.borderColor)),
            S.f_2.b(-1135241916, ThemedContent(theme, 9, items), composer),
            composer, 12582912, 56,
        )
        appliedModifier = base
    }
    val scope: s0_2? = composer.r()
    if (scope != null) {
        scope.d = ThemedRestart(theme, items, appliedModifier, changed, 10)
    }
}

/**
 * A non-null transform always wins, and its result is cast to CharSequence?, so a result of any
 * other type throws ClassCastException. Without a transform, null and CharSequence elements go
 * through append(CharSequence), which writes null as the text null. A Char is appended as one
 * character and anything else as its toString().
 */
@Throws(IOException::class)
fun appendTo(builder: StringBuilder, element: Any?, transform: R2.c_2?) {
    when {
        transform != null -> builder.append(transform.b(element) as CharSequence?)
        element == null || element is CharSequence -> builder.append(element as CharSequence?)
        element is Char -> builder.append(element)
        else -> builder.append(element.toString())
    }
}

/**
 * After builder.k() runs and f is set to true, the shared E2.c_2.g is returned when builder.e is
 * zero or less; the caller gets builder itself only when e is positive.
 */
fun finishListBuilder(builder: E2.c_2): E2.c_2 {
    builder.k()
    builder.f = true
    return if (builder.e <= 0) E2.c_2.g else builder
}

/**
 * Returns a unless a is less than b, so equal values and a NaN in either argument both give a:
 * maxFloat(NaN, 1f) is NaN and maxFloat(1f, NaN) is 1f.
 */
fun maxFloat(a: Float, b: Float): Float = if (a < b) b else a

fun maxLong(a: Long, b: Long): Long = if (a < b) b else a

/**
 * Mirror of maxFloat: a is returned unless a > b, so minFloat(1f, NaN) is 1f and minFloat(NaN, 1f)
 * is NaN.
 */
fun minFloat(a: Float, b: Float): Float = if (a > b) b else a

/**
 * Same order as clampFloat: the range is checked first, then the floor, then the ceiling, so
 * clampDouble(2.5, 0.0, 1.0) is 1.0 and a NaN value comes back unchanged.
 */
fun clampDouble(value: Double, minimum: Double, maximum: Double): Double {
    if (minimum > maximum) {
        throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    }
    if (value < minimum) {
        return minimum
    }
    if (value > maximum) {
        return maximum
    }
    return value
}
