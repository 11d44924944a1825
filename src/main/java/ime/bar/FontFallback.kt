package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import app.ime.Language
import java.util.HashMap
import java.util.IdentityHashMap

object FontFallback {
    /**
     * Returns a script font for text containing Mongolian, Tibetan or Arabic-script
     * characters. Returns [currentTypeface] if no such character is found.
     */
    fun resolveFallbackTypeface(context: Context?, text: String, currentTypeface: Typeface?): Typeface? {
        // The first character in any listed range decides the font. Iteration is by UTF-16 char,
        // so only ranges below 0x10000 can match.
        for (ch in text) {
            val code = ch.code
            when {
                code in 0x1800..0x18AF || code in 0xE234..0xE34F -> {
                    return FontRegistry.typefaceFor(context, Language.MVF)
                }

                code in 0x0F00..0x0FFF -> {
                    return FontRegistry.typefaceFor(context, Language.BO)
                }
                code in 0x0600..0x06FF ||
                        code in 0x0750..0x077F ||
                        code in 0x08A0..0x08FF ||
                        code in 0xFB50..0xFDFF ||
                        code in 0xFE70..0xFEFF -> {
                    return FontRegistry.typefaceFor(context, Language.UG)
                }
            }
        }
        return currentTypeface
    }

    /** Returns the total width of [text], handling mixed scripts via font fallback. */
    fun measureTextWidth(text: String, paint: Paint): Float {
        // Runs are found against the paint's typeface, or Typeface.DEFAULT when it is null.
        val fallback = paint.typeface ?: Typeface.DEFAULT
        val runs = splitIntoFontRuns(fallback, text)
        // A single run is measured without touching the paint. Otherwise the paint ends with
        // fallback as its typeface, so a null typeface becomes Typeface.DEFAULT.
        if (runs.size == 1) return paint.measureText(text)
        var width = 0f
        for ((runText, runFont) in runs) {
            paint.typeface = runFont
            width += paint.measureText(runText)
        }
        paint.typeface = fallback
        return width
    }

    /**
     * Splits text into runs where each run uses the font that can actually render those glyphs.
     * Characters unsupported by the main font are detected via Paint.hasGlyph() and assigned
     * to a fallback font from the registered chain, or kept on the main font (shows tofu).
     * Combining marks and format characters inherit the preceding run's font.
     */
    fun splitIntoFontRuns(
        main: Typeface, text: String
    ): List<Pair<String, Typeface>> {
        // fallbackFonts is read while holding the typefaceCache monitor.
        val fallbacks = synchronized(FontRegistry.typefaceCache) {
            FontRegistry.fallbackFonts[main] ?: emptyList<Typeface>()
        }

        // Empty text, or a typeface with no registered fallbacks, yields exactly one run, even if
        // that run is empty.
        if (fallbacks.isEmpty() || text.isEmpty()) {
            return listOf(Pair(text, main))
        }
        val result = java.util.ArrayList<Pair<String, Typeface>>()
        val currentRun = StringBuilder()
        var currentFont: Typeface? = null
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val type = Character.getType(cp)
            // Combining marks and format characters stay with the preceding run's font
            val isNeutral = type == Character.NON_SPACING_MARK.toInt() ||
                    type == Character.ENCLOSING_MARK.toInt() ||
                    type == Character.COMBINING_SPACING_MARK.toInt() ||
                    type == Character.FORMAT.toInt()
            // A leading mark or format character has no run to join, so it is checked like any
            // other code point.
            val targetFont: Typeface = if (isNeutral && currentFont != null) {
                currentFont
            } else if (canDraw(main, cp)) {
                main
            } else {
                // When no fallback has the glyph, the character stays on main.
                fallbacks.firstOrNull { canDraw(it, cp) } ?: main
            }
            // A run is emitted only when the font changes, so neighbouring characters on the same
            // font share one run.
            if (currentFont != null && targetFont != currentFont && currentRun.isNotEmpty()) {
                result.add(Pair(currentRun.toString(), currentFont))
                currentRun.clear()
            }
            currentRun.appendCodePoint(cp)
            currentFont = targetFont
            // Advancing by charCount keeps surrogate pairs whole.
            i += Character.charCount(cp)
        }
        if (currentRun.isNotEmpty()) {
            result.add(Pair(currentRun.toString(), currentFont ?: main))
        }
        return result
    }

    /** Returns whether [typeface] has a glyph for [codePoint]; results are cached. */
    private fun canDraw(typeface: Typeface, codePoint: Int): Boolean {
        // Both caches are touched only under this lock here. Keys compare by identity, so equal
        // but distinct Typeface instances are cached separately.
        synchronized(glyphCoverageCache) {
            val coverage = glyphCoverageCache.getOrPut(typeface) { HashMap() }
            return coverage.getOrPut(codePoint) {
                val paint = paintByTypeface.getOrPut(typeface) {
                    Paint().also { it.typeface = typeface }
                }
                paint.hasGlyph(String(Character.toChars(codePoint)))
            }
        }
    }

    /**
     * Draws [text] at ([x], [baseY]) with automatic glyph-level font fallback.
     */
    fun drawRunsWithFallback(
        canvas: Canvas,
        text: String,
        x: Float,
        baseY: Float,
        paint: Paint,
    ) {
        val mainTypeface = paint.typeface ?: Typeface.DEFAULT
        val savedAlign = paint.textAlign
        // Runs are placed by advancing cx from the left edge. With another alignment each run
        // would be positioned around its own x.
        paint.textAlign = Paint.Align.LEFT
        var cx = x
        for ((runText, runFont) in splitIntoFontRuns(mainTypeface, text)) {
            paint.typeface = runFont
            canvas.drawText(runText, cx, baseY, paint)
            cx += paint.measureText(runText)
        }
        // Restores mainTypeface, so a null typeface comes back as Typeface.DEFAULT.
        paint.typeface = mainTypeface
        paint.textAlign = savedAlign
    }

    /**
     * Draws [text] centered at ([centerX], [centerY]).
     * If the text contains Mongolian characters, it is drawn rotated to be read top-to-bottom
     * with MVF_Coding at full size; the font shrinks if it exceeds [maxWidth], and an ellipsis
     * is added if it is still too wide.
     * Other text is drawn unrotated, with a script font chosen by [resolveFallbackTypeface]
     * when the paint uses a default typeface.
     */
    fun drawFittedText(
        context: Context?,
        canvas: Canvas,
        text: String,
        centerX: Float,
        centerY: Float,
        paint: Paint,
        maxWidth: Float,
    ) {
        val savedAlign = paint.textAlign
        val origTypeface = paint.typeface
        paint.textAlign = Paint.Align.CENTER

        if (!hasMongolianText(text)) {
            // Non-Mongolian text: pick a script font if the paint uses a default typeface
            if (origTypeface == null || origTypeface == Typeface.DEFAULT || origTypeface == Typeface.DEFAULT_BOLD) {
                paint.typeface = resolveFallbackTypeface(context, text, origTypeface)
            }
            val m = paint.fontMetrics
            // Subtracting half of ascent + descent centres the glyph box on centerY. With ascent
            // -30 and descent 8 the baseline is at centerY + 11.
            canvas.drawText(text, centerX, centerY - (m.ascent + m.descent) / 2, paint)
            paint.typeface = origTypeface
            paint.textAlign = savedAlign
            return
        }

        val origTextSize = paint.textSize
        paint.typeface = FontRegistry.typefaceFor(context, Language.MVF)

        // Measure per font run.
        var textWidth = measureTextWidth(text, paint)
        var displayText = text

        // Shrink font to fit width
        if (textWidth > maxWidth) {
            // Scales to fit but never below 70%. Size 40, width 200 and maxWidth 100 would give
            // 20, so 28 is used.
            paint.textSize = maxOf(origTextSize * (maxWidth / textWidth), origTextSize * 0.7f)
            textWidth = measureTextWidth(text, paint)
            if (textWidth > maxWidth) {
                // Characters are dropped from the end of the text until the text plus the
                // ellipsis fits. If none fit, the result is just "…".
                while (displayText.isNotEmpty() && measureTextWidth("$displayText…", paint) > maxWidth) {
                    displayText = displayText.dropLast(1)
                }
                displayText = "$displayText…"
                textWidth = measureTextWidth(displayText, paint)
            }
        }

        val m = paint.fontMetrics
        canvas.save()
        // Rotating 90° about the centre makes the line read top-to-bottom. drawRunsWithFallback
        // draws left-aligned, so the x start is moved back by half the width to centre it.
        canvas.rotate(90f, centerX, centerY)
        drawRunsWithFallback(canvas, displayText, centerX - textWidth / 2, centerY - (m.ascent + m.descent) / 2, paint)
        canvas.restore()
        paint.typeface = origTypeface
        paint.textSize = origTextSize
        paint.textAlign = savedAlign
    }

    /**
     * Returns true if the text contains actual Mongolian script characters.
     * MVF_Coding uses Private Use Area codepoints for variant forms.
     */
    fun hasMongolianText(text: String): Boolean {
        for (ch in text) {
            val code = ch.code
            // These are the same ranges as the Mongolian branch of resolveFallbackTypeface and
            // must be kept matching.
            if (code in 0x1800..0x18AF) return true   // Mongolian Unicode block
            if (code in 0xE234..0xE34F) return true   // MVF_Coding PUA
        }
        return false
    }

    /** Per-typeface glyph coverage cache: avoids repeated native hasGlyph() calls. */
    val glyphCoverageCache = IdentityHashMap<Typeface, HashMap<Int, Boolean>>()

    /** Paint per typeface used for hasGlyph() checks. */
    val paintByTypeface = IdentityHashMap<Typeface, Paint>()
}
