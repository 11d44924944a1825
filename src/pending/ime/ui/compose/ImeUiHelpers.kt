/*
 * Holds lower-level helpers behind the keyboard's Compose UI and its editor connection, as static
 * members of a companion. setInitialSurroundingText trims the editor's text around the selection
 * and hands the result to putSurroundingText, which writes the EditorInfoCompat extras;
 * setStylusHandwritingEnabled writes a flag into the same extras Bundle. The pointer helpers read
 * the changes of pointer events, count clicks across calls in the clickCounter passed in, and
 * start selection drags. The companion also holds seven icon fields shared by every caller, and
 * getKeyboardIcon fills keyboardIcon on its first call. The other members resolve text styles with
 * a cached locale list, convert MVF text through NativeBridge, load Base64 string arrays from
 * resources, check list indexes and create handlers.
 */
package ime.ui.compose

// The settings pages of this class (membership, assist input, UI language with ModeOptionItem,
// LanguageLabel and getLanguageDisplayName) are in src/main/java/ime/ui/compose/ImeUiHelpers.kt,
// which also holds the membership page's content (UserCenterScreen, MessageCard, PlanSection,
// AccountInfoSection, PaymentSection), showToast and formatCents; SettingsOptionScreen, the UI
// language page, is ComposeSubtitleRow there.

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import cn.alsano.ime.engine.NativeBridge
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import java.util.concurrent.CancellationException

abstract class ImeUiHelpers {

    /**
     * Empty by default, so subclasses override it only when they need the window.
     */
    open fun onWindowCreated(window: Window) {}

    /**
     * Every concrete subclass must implement this; it receives the old and new appearance values
     * together with the window and the view.
     */
    abstract fun onLayoutChanged(
        oldAppearance: b.H_2,
        newAppearance: b.H_2,
        window: Window,
        view: View,
        shouldApply: Boolean,
        skipFirst: Boolean
    )

    companion object {
        // 避免重复创建 ImageVector 对象，减少 Jetpack Compose 内部分配
        @JvmField
        var firstCachedIcon: j0.e_2? = null

        @JvmField
        var secondCachedIcon: j0.e_2? = null

        @JvmField
        var thirdCachedIcon: j0.e_2? = null

        // Filled by getKeyboardIcon on its first call and returned by it afterwards.
        @JvmField
        var keyboardIcon: j0.e_2? = null

        @JvmField
        var fifthCachedIcon: j0.e_2? = null

        @JvmField
        var sixthCachedIcon: j0.e_2? = null

        @JvmField
        var seventhCachedIcon: j0.e_2? = null

        @JvmStatic
        fun getContextElement(element: H2.g_2, key: H2.h_2): H2.g_2? {
            // The keys are compared with !=, which uses equals; on a match the element itself is
            // returned.
            return if (element.key != key) null else element
        }

        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            // Catching Throwable means a missing class, a missing method or an error thrown by the
            // call all give an empty set instead of an exception.
            return try {
                val methodName = "getEmojiConsistencySet"
                val method = Class.forName("android.text.EmojiConsistency").getMethod(methodName)
                // A result that is not a Set, or a set with any element other than an IntArray, is
                // also replaced by an empty set, so callers get either a set of IntArray or
                // nothing.
                val set = method.invoke(null) as? Set<*> ?: return emptySet<Any>()
                if (set.all { it is IntArray }) set else emptySet<Any>()
            } catch (e: Throwable) {
                emptySet<Any>()
            }
        }

        @JvmStatic
        fun getKeyboardIcon(): j0.e_2 {
            // Once built, the icon is kept in keyboardIcon and later calls return that same
            // instance without rebuilding the path.
            val cached = keyboardIcon
            if (cached != null) {
                return cached
            }
            val builder = j0.d_2("Outlined.Keyboard", false)
            val fill = app.config.O_2(d0.s_2.b)
            val path = K.V0_2(2)
            path.k(20.0f, 7.0f)
            path.q(10.0f)
            path.i(4.0f, 17.0f)
            path.i(4.0f, 7.0f)
            path.h(16.0f)
            path.l(0.0f, -2.0f)
            path.i(4.0f, 5.0f)
            path.e(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
            path.i(2.0f, 17.0f)
            path.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.h(16.0f)
            path.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.i(22.0f, 7.0f)
            path.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            path.c()
            path.k(11.0f, 8.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            path.k(11.0f, 11.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            path.k(8.0f, 8.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.i(8.0f, 10.0f)
            path.c()
            path.k(8.0f, 11.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.i(8.0f, 13.0f)
            path.c()
            path.k(5.0f, 11.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.i(5.0f, 13.0f)
            path.c()
            path.k(5.0f, 8.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.i(5.0f, 10.0f)
            path.c()
            path.k(8.0f, 14.0f)
            path.h(8.0f)
            path.q(2.0f)
            path.i(8.0f, 16.0f)
            path.c()
            path.k(14.0f, 11.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            path.k(14.0f, 8.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            path.k(17.0f, 11.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            path.k(17.0f, 8.0f)
            path.h(2.0f)
            path.q(2.0f)
            path.h(-2.0f)
            path.c()
            j0.d_2.a(builder, path.d, fill)
            val icon = builder.b()
            keyboardIcon = icon
            return icon
        }

        // True when every pointer change of the event has pointer type 2.
        @JvmStatic
        fun isMouseEvent(event: o0.i_2): Boolean {
            // An event with no pointer changes passes the loop and gives true.
            val changes = event.a as List<*>
            for (index in 0 until changes.size) {
                if (!o0.q_2.e((changes[index] as o0.s_2).i, 2)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun buildContextHolder(context: H2.i_2, block: R2.e_2): T0.l_2 {
            return T2.a_2.r(B1.p_2(context, c3.w_2.DEFAULT, block))
        }

        @JvmStatic
        fun minusContextKey(element: H2.g_2, key: H2.h_2): H2.i_2 =
            if (element.key == key) H2.j_2.d else element

        // Converts text detected as MVF-encoded to Unicode through the native engine.
        @JvmStatic
        fun convertMvfText(text: String, enabled: Boolean): String {
            // Disabled or empty input is returned as is without calling the native code.
            if (enabled && text.length != 0) {
                val detected = NativeBridge.nativeMvfDetect(text)
                var match: d2.d1_2? = null
                // The detected value is matched against each entry's d field; with no match the
                // encoding falls back to NONE.
                for (entry in d2.d1_2.i) {
                    val encoding = entry as d2.d1_2
                    if (encoding.d == detected) {
                        match = encoding
                        break
                    }
                }
                val ordinal = (match ?: d2.d1_2.NONE).ordinal
                // Only encodings with ordinal 2 or 3 are converted; NONE and every other entry
                // return the input unchanged.
                if (ordinal != 2 && ordinal != 3) {
                    return text
                }
                // A null from the native converter also returns the original text.
                val converted = NativeBridge.nativeMvfToUnicode(text) ?: return text
                return converted
            }
            return text
        }

        @JvmStatic
        fun foldContextElement(element: H2.g_2, context: H2.i_2): H2.i_2 {
            // The comparison is by identity: only that exact H2.j_2.d instance skips the combine
            // and yields the element alone.
            return if (context !== H2.j_2.d) {
                context.o(element, H2.b_2.g) as H2.i_2
            } else {
                element
            }
        }

        @JvmStatic
        fun loadBase64StringArrays(resources: android.content.res.Resources, resId: Int): List<List<ByteArray>> {
            // A resource id of 0 gives an empty list without touching the resources.
            if (resId == 0) {
                return emptyList()
            }
            val typedArray = resources.obtainTypedArray(resId)
            val result = ArrayList<List<ByteArray>>()
            try {
                // The early return still runs the finally block, so the TypedArray is recycled on
                // every path.
                if (typedArray.length() == 0) {
                    return emptyList()
                }
                // Only the first entry's type decides the layout: if it is a reference, every
                // entry is read as the id of a string array and gives one inner list; otherwise
                // resId itself is one string array and the result holds a single inner list.
                if (typedArray.getType(0) == android.util.TypedValue.TYPE_REFERENCE) {
                    for (i in 0 until typedArray.length()) {
                        val arrId = typedArray.getResourceId(i, 0)
                        // Entries with id 0 are skipped, so the result can be shorter than the
                        // typed array.
                        if (arrId != 0) {
                            val arr = resources.getStringArray(arrId)
                            // Each string is decoded with Base64.DEFAULT; a malformed string makes
                            // Base64.decode throw IllegalArgumentException.
                            result.add(arr.map { android.util.Base64.decode(it, android.util.Base64.DEFAULT) })
                        }
                    }
                } else {
                    val arr = resources.getStringArray(resId)
                    result.add(arr.map { android.util.Base64.decode(it, android.util.Base64.DEFAULT) })
                }
            } finally {
                typedArray.recycle()
            }
            return result
        }

        @JvmStatic
        fun resolveTextStyleForLayout(style: D0.K_2, direction: P0.k_2): D0.K_2 {
            // Each span attribute that is null or fails its set-value check is replaced by a
            // default, so the returned span style has every field filled.
            val spanStyle = style.a_3
            val color = if (spanStyle.a == O0.j_2.a) D0.D.d else spanStyle.a
            val fontSize = if (K1.f_2.Q(spanStyle.b)) D0.D.a else spanStyle.b
            val fontWeight = spanStyle.c ?: I0.l_2.f
            val fontStyle = I0.j_2(spanStyle.d?.a ?: 0)
            val fontSynthesis = I0.k_2(spanStyle.e?.a ?: 1)
            val fontFamily = spanStyle.f ?: I0.e_2.a
            val fontFeatureSettings = spanStyle.g ?: ""
            var letterSpacing = spanStyle.h
            if (K1.f_2.Q(letterSpacing)) {
                letterSpacing = D0.D.b
            }
            val baselineShift = O0.a_2(spanStyle.i?.a ?: 0.0f)
            val geometricTransform = spanStyle.j ?: O0.l_2.c
            var localeList = spanStyle.k
            if (localeList == null) {
                // Reuse the cached locale list until the platform default changes
                val localeCache = K0.c_2.a
                val platformLocales = LocaleList.getDefault()
                synchronized(localeCache.d as A2.k_2) {
                    // The cache is rebuilt when empty or when the platform list is a different
                    // instance (!==), even if equal; the rebuild and both cache fields are written
                    // under one lock, so a reader never sees the list out of step with its source.
                    var cachedLocales = localeCache.c as K0.b_2?
                    if (cachedLocales == null || platformLocales !== localeCache.b as LocaleList?) {
                        val size = platformLocales.size()
                        val locales = ArrayList<K0.a_2>(size)
                        for (index in 0 until size) {
                            locales.add(K0.a_2(platformLocales.get(index)))
                        }
                        cachedLocales = K0.b_2(locales)
                        localeCache.b = platformLocales
                        localeCache.c = cachedLocales
                    }
                    localeList = cachedLocales
                }
            }
            val background = if (spanStyle.l == 16L) D0.D.c else spanStyle.l
            val textDecoration = spanStyle.m ?: O0.h_2.b
            val shadow = spanStyle.n ?: app.config.L_2.d
            val drawStyle = spanStyle.o ?: f0.f_2.b
            val resolvedSpanStyle = D0.C(
                color,
                fontSize,
                fontWeight,
                fontStyle,
                fontSynthesis,
                fontFamily,
                fontFeatureSettings,
                letterSpacing,
                baselineShift,
                geometricTransform,
                localeList,
                background,
                textDecoration,
                shadow,
                drawStyle
            )

            val paragraphStyle = style.b
            // A text align of Int.MIN_VALUE is replaced by 5.
            val textAlign = if (O0.g_2.a(paragraphStyle.a_3, Int.MIN_VALUE)) 5 else paragraphStyle.a_3
            var textDirection = paragraphStyle.b
            // Two text direction values depend on the layout direction passed in: 3 becomes 4 for
            // ordinal 0 and 5 for ordinal 1, Int.MIN_VALUE becomes 1 or 2 the same way, any other
            // value is kept, and an ordinal other than 0 or 1 throws. Example: 3 with ordinal 1
            // gives 5.
            if (O0.i_2.a(textDirection, 3)) {
                val ordinal = direction.ordinal
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw C2.g_2()
                    }
                    textDirection = 5
                } else {
                    textDirection = 4
                }
            } else if (O0.i_2.a(textDirection, Int.MIN_VALUE)) {
                val ordinal = direction.ordinal
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw C2.g_2()
                    }
                    textDirection = 2
                } else {
                    textDirection = 1
                }
            }
            val lineHeight = if (K1.f_2.Q(paragraphStyle.c)) D0.v_2.a else paragraphStyle.c
            val textIndent = paragraphStyle.d ?: O0.m_2.c
            // A line break of 0 and hyphens of Int.MIN_VALUE get defaults; paragraphStyle.e and f
            // pass through unchanged.
            val lineBreak = if (paragraphStyle.g == 0) a.a_2.i else paragraphStyle.g
            val hyphens = if (K1.f_2.H(paragraphStyle.h, Int.MIN_VALUE)) 1 else paragraphStyle.h
            val textMotion = paragraphStyle.i ?: O0.n_2.c
            val resolvedParagraphStyle = D0.u_2(
                textAlign,
                textDirection,
                lineHeight,
                textIndent,
                paragraphStyle.e,
                paragraphStyle.f,
                lineBreak,
                hyphens,
                textMotion
            )
            // style.c is carried over unchanged next to the two resolved styles.
            return D0.K_2(resolvedSpanStyle, resolvedParagraphStyle, style.c)
        }

        @JvmStatic
        fun setInitialSurroundingText(
            editorInfo: EditorInfo,
            initialSurroundingText: CharSequence?
        ) {
            // On API 30 and above the work is handed to Z0.a_2.f and nothing below runs.
            if (Build.VERSION.SDK_INT >= 30) {
                Z0.a_2.f(editorInfo, initialSurroundingText)
                return
            }
            val sanitizedText: CharSequence = initialSurroundingText!!
            if (Build.VERSION.SDK_INT >= 30) {
                Z0.a_2.f(editorInfo, sanitizedText)
                return
            }
            // The initial selection may be reversed, so min and max give ordered bounds.
            val selectionStart = editorInfo.initialSelStart
            val selectionEnd = editorInfo.initialSelEnd
            val textStart = minOf(selectionStart, selectionEnd)
            val textEnd = maxOf(selectionStart, selectionEnd)
            val length = sanitizedText.length
            // A selection outside the text, negative or past its end, stores no text and a 0..0
            // selection.
            if (textStart < 0 || textEnd > length) {
                putSurroundingText(editorInfo, null, 0, 0)
                return
            }
            val editorType = editorInfo.inputType and 4095
            // Masked with 4095 to its class and variation bits, 129, 225 and 18 are Android's text
            // password, web password and numeric password input types, whose text is never stored.
            if (editorType == 129 || editorType == 225 || editorType == 18) {
                putSurroundingText(editorInfo, null, 0, 0)
                return
            }
            // Text of up to 2048 chars is stored whole with the selection as given.
            if (length <= 2048) {
                putSurroundingText(editorInfo, sanitizedText, textStart, textEnd)
                return
            }
            // Keep at most 2048 chars around the selection; a selection over 1024 chars is dropped
            val textLength = textEnd - textStart
            val inputType = if (textLength > 1024) 0 else textLength
            val remaining = 2048 - inputType
            // Example: 5000 chars with selection 3000..3010 give a selection length of 10 and
            // remaining 2038; the left side is capped at 80%, 1630, so the right gets min(1990,
            // 408) = 408 and the left min(3000, 1630) = 1630, keeping chars 1370..3418, exactly
            // 2048.
            var rightLength = minOf(sanitizedText.length - textEnd, remaining - minOf(textStart, (remaining * 0.8).toInt()))
            var leftLength = minOf(textStart, remaining - rightLength)
            var spStart = textStart - leftLength
            // A window starting on the low half of a surrogate pair moves one char right, and one
            // ending on a high half loses one char, so no pair is split.
            if (Character.isLowSurrogate(sanitizedText[spStart])) {
                spStart++
                leftLength--
            }
            if (Character.isHighSurrogate(sanitizedText[textEnd + rightLength - 1])) {
                rightLength--
            }
            // leftSelectionEnd is leftLength plus the kept selection length; rightSelectionEnd,
            // the full window length, is used for the single slice below.
            val leftSelectionEnd = leftLength + inputType
            val rightSelectionEnd = leftSelectionEnd + rightLength
            // When the selection was dropped for being over 1024 chars, the left and right parts
            // are joined and the selection collapses to a cursor at leftLength; otherwise one
            // continuous slice is stored.
            val softInputType = if (inputType != textLength) {
                TextUtils.concat(
                    sanitizedText.subSequence(spStart, spStart + leftLength),
                    sanitizedText.subSequence(textEnd, textEnd + rightLength)
                )
            } else {
                sanitizedText.subSequence(spStart, spStart + rightSelectionEnd)
            }
            // The stored selection is relative to the window: in the example above, head 1630 and
            // end 1640.
            putSurroundingText(editorInfo, softInputType, leftLength, leftSelectionEnd)
        }

        @JvmStatic
        @Suppress("deprecation")
        fun setStylusHandwritingEnabled(
            inputConnection: EditorInfo,
            enabled: Boolean
        ) {
            // f1.a_2.a runs on API 35 and above, and on API 34 preview builds whose codename sorts
            // at or after VanillaIceCream; the extras flag below is written on every version.
            if (Build.VERSION.SDK_INT < 35) {
                if (Build.VERSION.SDK_INT >= 34 && ("REL" != Build.VERSION.CODENAME) &&
                    Build.VERSION.CODENAME.uppercase(java.util.Locale.ROOT)
                        .compareTo("VanillaIceCream".uppercase(java.util.Locale.ROOT)) >= 0
                ) {
                    f1.a_2.a(inputConnection, enabled)
                }
            } else {
                f1.a_2.a(inputConnection, enabled)
            }
            // extras can be null on an EditorInfo, so a Bundle is created first.
            if (inputConnection.extras == null) {
                inputConnection.extras = Bundle()
            }
            inputConnection.extras.putBoolean(
                "androidx.core.view.inputmethod.EditorInfoCompat.STYLUS_HANDWRITING_ENABLED",
                enabled
            )
        }

        @JvmStatic
        fun putSurroundingText(editorInfo: EditorInfo, text: CharSequence?, selectionStart: Int, selectionEnd: Int) {
            // All three keys go into the same Bundle; a null text stores null under the text key
            // while both selection ints are still written.
            if (editorInfo.extras == null) {
                editorInfo.extras = Bundle()
            }
            val surroundingText = if (text != null) {
                // The text is copied into a SpannableStringBuilder, keeping its spans, so later
                // edits to the caller's text do not reach the stored value.
                SpannableStringBuilder(text)
            } else {
                null
            }
            editorInfo.extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                surroundingText
            )
            editorInfo.extras.putInt(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD",
                selectionStart
            )
            editorInfo.extras.putInt(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END",
                selectionEnd
            )
        }

        @JvmStatic
        fun throwIllegalArgument(message: String?) {
            throw IllegalArgumentException(message)
        }

        // XOR-masks every segment of the cursor's buffer with the repeating key.
        @JvmStatic
        fun xorWithKey(cursor: F3.g_2, key: ByteArray) {
            // The key index carries over from one segment to the next, so the key runs on
            // continuously across segments: with a 3-byte key and a first segment of 2 bytes, the
            // next segment starts at key[2].
            val keyLength = key.size
            var keyIndex = 0
            do {
                val data = cursor.h
                var position = cursor.i
                val end = cursor.j
                if (data != null) {
                    while (position < end) {
                        val index = keyIndex % keyLength
                        data[position] = (data[position].toInt() xor key[index].toInt()).toByte()
                        position++
                        keyIndex = index + 1
                    }
                }
                val offset = cursor.g
                val buffer = cursor.d!!
                // Before moving on, throws "no more bytes" when cursor.g equals the e field of
                // cursor.d.
                if (offset == buffer.e) {
                    throw IllegalStateException("no more bytes")
                }
                // The next offset is this offset plus the segment just masked (0 when the offset
                // is -1); the loop ends when cursor.b returns -1.
                val currentOffset = cursor.g
            } while (cursor.b(if (currentOffset == -1L) 0L else currentOffset + (cursor.j - cursor.i)) != -1)
        }

        // Interprets the long as unsigned.
        @JvmStatic
        fun unsignedLongToDouble(value: Long): Double {
            // The top 53 bits convert to a double exactly and are scaled back by 2048, then the
            // low 11 bits are added, so rounding happens once: -1L gives 1.8446744073709552E19 and
            // Long.MIN_VALUE gives exactly 9.223372036854775808E18.
            return (value ushr 11).toDouble() * 2048 + (value and 0x7ffL)
        }

        @JvmStatic
        fun SettingsScreen(graph: V1.m_2, composer: K.p_2, changed: Int) {
            composer.S(-1412961168)
            // With bits 1 and 2 of changed clear, dirty gains 4 or 2 from composer.h(graph);
            // otherwise changed is used as it is.
            val dirty = if ((changed and 6) == 0) (if (composer.h(graph)) 4 else 2) or changed else changed
            if ((dirty and 3) == 2 && composer.x()) {
                composer.L()
            } else {
                val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
                val settings = graph.c
                // styleKey and styleVariant from the snapshot choose the style config through
                // ime.bar.M_2.Companion.a, and the language's font comes from U1.r_2.r; both feed
                // the checks below.
                val snapshotState = K.d_2.v(settings.G(), settings.F(), null, composer, 0, 2)
                val styleKey = (snapshotState.value as V1.t_2).x
                val styleVariant = (snapshotState.value as V1.t_2).z
                val styleConfig = ime.bar.M_2.Companion.a(context, styleKey, styleVariant)
                val language = (snapshotState.value as V1.t_2).b
                val languageFont = U1.r_2.r(context, language)
                val fillMaxSize = androidx.compose.foundation.layout.c_2.c
                val padding = U1.g0_2.f
                val contentPadding = r.Z_2(padding, padding, padding, padding)
                val arrangement = r.k_2.g(U1.g0_2.g)
                composer.Q(402874496)
                val languageFlag = language.g
                // T1.U_2 is built again only when one of these six checks is true or composer.G()
                // returned K.l_2.a; otherwise the value from composer.G() is used as the content.
                val invalid = composer.f(snapshotState) or composer.h(graph) or composer.f(language) or
                    composer.f(languageFont) or composer.g(languageFlag) or composer.h(styleConfig)
                var content = composer.G()
                if (invalid || content === K.l_2.a) {
                    content = T1.U_2(graph, snapshotState, language, languageFont, languageFlag, styleConfig)
                    composer.a0(content)
                }
                composer.p(false)
                ime.bar.W_2.b(fillMaxSize, null, contentPadding, false, arrangement, null, null, false, content as R2.c_2, composer, 24966)
            }
            val scope = composer.r()
            if (scope != null) {
                // When composer.r() is non-null, its d field gets T1.M_2 with the same graph and
                // changed this call received.
                scope.d = T1.M_2(graph, changed, 1)
            }
        }

        @JvmStatic
        fun Popup(onDismissRequest: R2.a_2, properties: S0.r_2, content: S.a_2, composer: K.p_2, changed: Int) {
            composer.S(-2032877254)
            // Each parameter adds its own pair of bits to dirty, 4 or 2, 32 or 16, and 256 or 128,
            // depending on its check.
            var dirty = if ((changed and 6) == 0) (if (composer.h(onDismissRequest)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.f(properties)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.h(content)) 256 else 128)
            }
            // 146 is 2 + 16 + 128, the sum the three checks add when each is false; only then,
            // with composer.x() true, is the body skipped.
            if ((dirty and 0x93) == 146 && composer.x()) {
                composer.L()
            } else {
                val view = composer.k(AndroidCompositionLocals_androidKt.f) as View
                val density = composer.k(v0.g0_2.f) as P0.b_2
                val layoutDirection = composer.k(v0.g0_2.l) as P0.k_2
                val parentComposition = K.d_2.N(composer)
                val currentContent = K.d_2.O(content, composer)
                val popupId = C1.x_2.G(arrayOf<Any?>(), null, null, S0.c_2.f, composer, 3072, 6) as UUID
                val layoutInvalid = composer.f(view) or composer.f(density)
                var rememberedLayout = composer.G()
                val empty = K.l_2.a
                // The popup layout is built again only when the view or the density changes, or at
                // first; changes to layoutDirection, onDismissRequest and properties go to H.O0_2
                // below instead.
                if (layoutInvalid || rememberedLayout === empty) {
                    val layout = S0.s_2(onDismissRequest, properties, view, layoutDirection, density, popupId)
                    rememberedLayout = layout
                    val popupContent = S.a_2(488261145, H.p_2(currentContent, 3), true)
                    val composeView = layout.j
                    // The parent composition context is set before the content is assigned, so the
                    // popup's content composes under this composition.
                    composeView.setParentCompositionContext(parentComposition)
                    composeView.m.value = popupContent
                    composeView.o = true
                    composeView.c()
                    composer.a0(rememberedLayout)
                }
                val popupLayout = rememberedLayout as S0.s_2
                val popupChanged = composer.h(popupLayout)
                var disposeEffect = composer.G()
                if (popupChanged || disposeEffect === empty) {
                    disposeEffect = S0.a_2(popupLayout, 0)
                    composer.a0(disposeEffect)
                }
                K.d_2.c(popupLayout, disposeEffect as R2.c_2, composer)
                // The update object is rebuilt when the layout, onDismissRequest (dirty bits 0xe
                // equal 4), properties (bits 0x70 equal 32) or layoutDirection changes.
                val updateInvalid = composer.h(popupLayout) or ((dirty and 0xe) == 4) or
                    ((dirty and 0x70) == 32) or composer.f(layoutDirection)
                var updateEffect = composer.G()
                if (updateInvalid || updateEffect === empty) {
                    updateEffect = H.O0_2(popupLayout, onDismissRequest, properties, layoutDirection, 2)
                    composer.a0(updateEffect)
                }
                K.d_2.h(updateEffect as R2.a_2, composer)
            }
            val scope = composer.r()
            if (scope != null) {
                scope.d = B.a_2(onDismissRequest, properties, content, changed, 2)
            }
        }

        @JvmStatic
        fun SimpleLayout(modifier: W.q_2, content: S.a_2, composer: K.p_2, changed: Int) {
            composer.S(-1177876616)
            var dirty = if ((changed and 6) == 0) (if (composer.f(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.h(content)) 32 else 16)
            }
            if ((dirty and 0x13) == 18 && composer.x()) {
                composer.L()
            } else {
                val measurePolicy = S0.d_2.b
                val compositeKeyHash = composer.P
                val localMap = composer.m()
                val materializedModifier = W.a_2.d(composer, modifier)
                val nodeFactory = u0.j_2.b
                // This reduces to (((dirty shr 3) and 0xe) shl 6) or 6, so after the shift below
                // content gets dirty's content bits moved down by three: 32 becomes 4 and 16
                // becomes 2.
                val contentChanged =
                    (((((dirty shl 3) and 0x70) or (((dirty shr 3) and 0xe) or 0x180)) shl 6) and 0x380) or 6
                composer.U()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.d0()
                }
                K.d_2.S(composer, u0.j_2.f, measurePolicy)
                K.d_2.S(composer, u0.j_2.e, localMap)
                val setCompositeKeyHash = u0.j_2.g
                // The hash is written only when composer.O holds or composer.G() differs from
                // compositeKeyHash.
                if (composer.O || composer.G() != compositeKeyHash) {
                    kotlin.jvm.internal.k_2.j(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                K.d_2.S(composer, u0.j_2.d, materializedModifier)
                content.invoke(composer, (contentChanged shr 6) and 0xe)
                composer.p(true)
            }
            val scope = composer.r()
            if (scope != null) {
                scope.d = B.S_2(modifier, content, changed, 1)
            }
        }

        // Starts the loader coroutine only once, guarded by loadedState.
        @JvmStatic
        fun launchOnceLoader(
            graph: V1.m_2,
            scope: h3.c_2,
            loadedState: K.c0_2,
            context: Context,
            downloadingState: K.c0_2,
            pausedState: K.c0_2,
            progressState: K.c0_2,
            statusState: K.c0_2,
            selectedTabId: String,
            visible: Boolean,
            onPayloadReceived: R2.e_2
        ) {
            if (!(loadedState.value as Boolean)) {
                // The flag is set before the launch, so a second call before the coroutine starts,
                // for example from a recomposition, starts nothing; the coroutine also receives
                // loadedState.
                loadedState.value = true
                val serviceApp = (graph.f.f.d as app.buffer.T_2).value as W1.q_2
                c3.x_2.v(
                    scope, null, null,
                    T1.c2_2(
                        visible, selectedTabId, context, serviceApp, graph, onPayloadReceived, loadedState,
                        downloadingState, pausedState, progressState, statusState, null
                    ),
                    3
                )
            }
        }

        // Any id other than "asr", "ocr" and "translate" gets the last resource id.
        @JvmStatic
        fun getLanguageTitleResId(engineId: String): Int = when (engineId) {
            "asr" -> 2131427974
            "ocr" -> 2131427975
            "translate" -> 2131427976
            else -> 2131427977
        }

        // Waits until every pointer change of an event satisfies the up check.
        @JvmStatic
        suspend fun awaitAllPointersUp(scope: o0.A_2): o0.i_2 {
            // Events that fail the check are dropped and only the first one that passes is
            // returned; an event with no changes passes at once.
            var event = scope.a(o0.j_2.Main)
            while (true) {
                val changes = event.a as List<*>
                var allUp = true
                for (index in 0 until changes.size) {
                    if (!o0.q_2.a(changes[index] as o0.s_2)) {
                        allUp = false
                        break
                    }
                }
                if (allUp) {
                    return event
                }
                event = scope.a(o0.j_2.Main)
            }
        }

        @JvmStatic
        fun checkIndex(index: Int, list: List<*>) {
            val size = list.size
            // Valid indexes are 0 until size, so an empty list rejects every index and index 3 on
            // a 3-element list throws.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("Index $index is out of bounds. The list has $size elements.")
            }
        }

        @JvmStatic
        fun checkSubListIndexes(list: List<*>, fromIndex: Int, toIndex: Int) {
            val size = list.size
            // The checks run in this order, so fromIndex 5 with toIndex 3 throws
            // IllegalArgumentException even on a 2-element list, while fromIndex == toIndex ==
            // size passes as an empty range.
            if (fromIndex > toIndex) {
                throw IllegalArgumentException(
                    "Indices are out of order. fromIndex ($fromIndex) is greater than toIndex ($toIndex)."
                )
            }
            if (fromIndex < 0) {
                throw IndexOutOfBoundsException("fromIndex ($fromIndex) is less than 0.")
            }
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is more than than the list size ($size)")
            }
        }

        // Counts consecutive clicks and starts a mouse selection drag at the pressed position.
        @JvmStatic
        suspend fun handleMouseSelectionTap(
            scope: o0.A_2,
            observer: B.X_2,
            clickCounter: B.l_2,
            down: o0.i_2
        ) {
            val previousDown = clickCounter.g as o0.s_2?
            val firstChange = (down.a as List<*>)[0] as o0.s_2
            // A press counts as the next click only when it comes before viewConfiguration.e() has
            // passed since the previous press and lies within the slop of it; otherwise the count
            // restarts at 1.
            if (previousDown != null) {
                val elapsed = firstChange.b - previousDown.b
                val viewConfiguration = clickCounter.f as v0.N0_2
                if (elapsed < viewConfiguration.e()) {
                    // The slop is multiplied by p.E.a when the previous press had pointer type 2.
                    val slop = if (o0.q_2.e(previousDown.i, 2)) viewConfiguration.a() * p.E.a else viewConfiguration.a()
                    if (c0.c_2.c(c0.c_2.g(previousDown.c, firstChange.c)) < slop) {
                        clickCounter.e++
                    } else {
                        clickCounter.e = 1
                    }
                } else {
                    clickCounter.e = 1
                }
            } else {
                clickCounter.e = 1
            }
            // The press is stored so the next call compares against it.
            clickCounter.g = firstChange
            val change = (down.a as List<*>)[0] as o0.s_2
            val clicks = clickCounter.e
            // One click gives B.s_2.d, two give B.s_2.e and three or more give B.s_2.f; the count
            // keeps rising, so a fourth quick click still maps to B.s_2.f.
            val adjustment: B.r_2 = if (clicks != 1) {
                if (clicks != 2) B.s_2.f else B.s_2.e
            } else {
                B.s_2.d
            }
            val position = change.c
            val state = observer.b as B.Z_2
            var started = false
            // Selection starts only when state.h() holds, the text is not empty, and state.d and
            // its d() are both non-null; otherwise the function returns without tracking a drag.
            if (state.h() && state.j().a.a.length != 0) {
                val layoutState = state.d
                if (layoutState != null && layoutState.d() != null) {
                    val toolbar = state.i
                    if (toolbar != null) {
                        toolbar.b()
                    }
                    // state.l takes the press position and state.q is reset to -1 before
                    // observer.K is called with that position.
                    state.l = position
                    state.q = -1
                    state.f(true)
                    observer.K(state.j(), state.l, true, adjustment)
                    started = true
                }
            }
            if (!started) {
                return
            }
            val dragged = p.E.c(scope, change.a, B.x_2(observer, 0, adjustment))
            // After a drag for which p.E.c returned true, a() is called on each current change for
            // which o0.q_2.b holds.
            if (dragged) {
                val changes = scope.h.v.a as List<*>
                for (index in 0 until changes.size) {
                    val pointerChange = changes[index] as o0.s_2
                    if (o0.q_2.b(pointerChange)) {
                        pointerChange.a()
                    }
                }
            }
        }

        // Waits for the next press near the first one and tracks its drag; cancels the observer otherwise.
        @JvmStatic
        suspend fun detectTouchTap(scope: o0.A_2, observer: x.a0_2, down: o0.i_2) {
            try {
                val firstChange = D2.m_2.u0(down.a as List<*>) as o0.s_2
                // With no second press from p.E.b the function returns without calling the
                // observer.
                val secondDown = p.E.b(scope, firstChange.a) ?: return
                val position = secondDown.c
                val viewConfiguration = scope.c()
                val slop = if (o0.q_2.e(firstChange.i, 2)) viewConfiguration.a() * p.E.a else viewConfiguration.a()
                // A second press outside the slop of the first also returns without calling the
                // observer; the slop is scaled by p.E.a for pointer type 2, as in the mouse path.
                if (!(c0.c_2.c(c0.c_2.g(firstChange.c, position)) < slop)) {
                    return
                }
                observer.c(position)
                val dragged = p.E.c(scope, secondDown.a, B.B_2(observer, 0))
                // Only a drag for which p.E.c returned true reaches observer.a(); otherwise
                // onCancel is called.
                if (dragged) {
                    val changes = scope.h.v.a as List<*>
                    for (index in 0 until changes.size) {
                        val pointerChange = changes[index] as o0.s_2
                        if (o0.q_2.b(pointerChange)) {
                            pointerChange.a()
                        }
                    }
                    observer.a()
                    return
                }
                observer.onCancel()
            } catch (e: CancellationException) {
                // Cancellation also calls onCancel and is rethrown, so the coroutine still ends.
                observer.onCancel()
                throw e
            }
        }

        @JvmStatic
        fun throwIfNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun closeFinally(resource: d2.m1_2, cause: Throwable?) {
            // With no cause, a failure from close reaches the caller; with a cause, that failure
            // is caught and passed to a.a_2.m along with cause, so close throws nothing.
            if (cause == null) {
                resource.close()
            } else {
                try {
                    resource.close()
                } catch (closeException: Throwable) {
                    a.a_2.m(cause, closeException)
                }
            }
        }

        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            // API 28 and above use F1.e_2.a; older versions call Handler's three-argument
            // constructor by reflection, with no callback and true as the last argument.
            if (Build.VERSION.SDK_INT >= 28) {
                return F1.e_2.a(looper)
            }
            try {
                return Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                    .newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // When the constructor can't be found, reached or instantiated, a warning is
                // logged and a plain Handler on the same looper is returned.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InstantiationException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: NoSuchMethodException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InvocationTargetException) {
                // An exception thrown inside the constructor is rethrown unwrapped when it is a
                // RuntimeException or an Error; anything else is wrapped in a RuntimeException.
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        @JvmStatic
        fun <E : Enum<E>> enumEntries(entries: Array<E>): K2.b_2<E> {
            return K2.b_2(entries)
        }
    }
}
