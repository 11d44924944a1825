/*
 * Holds fixed lists of emoji, punctuation and kaomoji, and two checks on emoji strings.
 * isEmojiSequence only inspects the characters of the text. hasGlyph asks one shared Paint whether
 * the current fonts can draw a string, then remembers each answer per string in a concurrent map.
 * Every use of the Paint is synchronized because one instance serves all callers, while cache
 * reads take no lock.
 */
package app.accessibility2

import android.graphics.Paint
import java.util.concurrent.ConcurrentHashMap

object EmojiUtils {
    /**
     * Created on the first hasGlyph call.
     */
    val glyphPaint by lazy { Paint() }
    /**
     * Never trimmed: each distinct string ever checked keeps its entry.
     */
    val glyphCache = ConcurrentHashMap<String, Boolean>()

    val emojis = listOf(
        "\uD83D\uDE02", "\u2764\uFE0F", "\uD83D\uDC4D", "\uD83D\uDE4F",
        "\uD83D\uDE0A", "\uD83D\uDE2D", "\uD83E\uDD70", "\uD83D\uDE18",
        "\uD83C\uDF89", "\uD83D\uDD25", "\uD83E\uDD14", "\uD83D\uDC4F",
        "\uD83D\uDE05", "\uD83C\uDF39", "\uD83C\uDF82", "\uD83D\uDCAA"
    )

    val punctuation = listOf(
        ",", ".", "!", "?", ";", ":", "'", "\"", "(", ")", "[", "]",
        "{", "}", "@", "#", "%", "&", "*", "-", "_", "+", "=", "/",
        "\\", "|", "<", ">", "^", "~", "`", "$", "\u20AC", "\u00A3", "\uFF0C", "\u3002",
        "\uFF01", "\uFF1F", "\uFF1B", "\uFF1A", "\u3001", "\u201C", "\u201D", "\u2018", "\u2019",
        "\uFF08", "\uFF09", "\u300A", "\u300B", "\u3008", "\u3009", "\u3010", "\u3011", "\u2014", "\u2026", "\u00B7", "\uFF5E",
        "\u060C", "\u061B", "\u061F", "\u00AB", "\u00BB", "\u066A", "\u0F04", "\u0F05", "\u0F0D", "\u0F0E", "\u0F08", "\u0F09",
        "\u1802", "\u1803", "\u1805", "\u1801", "\u1804", "\u00B1", "\u00D7", "\u00F7", "\u2260", "\u2248", "\u2264", "\u2265", "\u221A",
        "\u221E", "\u00B0", "\u2030", "\u2103", "\u00A5", "\u20AE", "\u20B8", "\u00A9", "\u00AE", "\u2122", "\u00A7"
    )

    val kaomojis = listOf(
        "(^_^)", "(^o^)", "(^3^)", "(>_<)", "(T_T)", "(=_=)", "(@_@)",
        "(o_o)", "(\u00B7_\u00B7)", "(\u00AC_\u00AC)", "(^_~)", "(*^\u25BD^*)", "(\u2267\u25BD\u2266)",
        "(\uFFE3\u25BD\uFFE3)", "(\u00B4\u25BD`)", "(\u00B0\u25BD\u00B0)", "(\u2606_\u2606)",
        "(\u2665\u203F\u2665)", "(\u0CA0_\u0CA0)", "(\u0628_\u0628)", "\u30FD(^o^)\u30CE", "(~_~;)",
        "(;\u4E00_\u4E00)", "(+_+)", "(-_-)zzz", "\\(^\u25BD^)/", "(\u30CE\u00B0\u25BD\u00B0)\u30CE",
        "\u00AF\\_(\u30C4)_/\u00AF", "(\u2022\u203F\u2022)", "(\u25D5\u203F\u25D5)", "(=^\u00B7^=)",
        "\u0295\u2022\u1D25\u2022\u0294", "(\u0E07\u2022\u0300_\u2022\u0301)\u0E07", "(\u2565_\u2565)",
        "(\uFFE3o\uFFE3)", "(?_?)"
    )

    fun isEmojiSequence(text: String): Boolean {
        if (text.isEmpty()) return false
        // A variation selector or combining keycap anywhere marks the text as an emoji, so a digit
        // followed by U+20E3 returns true, even though a digit is not a symbol.
        if (text.indexOf('\uFE0F') >= 0 || text.indexOf('\u20E3') >= 0) return true
        // codePointAt joins a surrogate pair, so a supplementary-plane emoji is classified by its
        // real code point, not by a lone surrogate.
        val cp = Character.codePointAt(text, 0)
        // Only the first code point is tested, so text that starts with a letter is false even if
        // an emoji follows it.
        return Character.getType(cp) == Character.OTHER_SYMBOL.toInt()
    }

    fun hasGlyph(emoji: String): Boolean {
        // A cache hit returns without touching the Paint or its lock.
        glyphCache[emoji]?.let { return it }
        val result = synchronized(glyphPaint) { glyphPaint.hasGlyph(emoji) }
        // Two threads can compute the same string at once; both store the same answer, so the race
        // only costs a repeated check.
        glyphCache[emoji] = result
        return result
    }
}
