/*
 * Stores typed text up to 64 chars, counting the excess as overflow that deletions consume before
 * stored text.
 */
package ime.session2

class TextBuffer {

    val buffer = StringBuilder()

    var overflow: Int = 0

    var dirty: Boolean = false

    // Keeps at most 64 chars in the buffer; the rest is only counted as overflow.
    fun appendClamped(text: String) {

        // With 60 chars stored and 10 added, parts is 4: four chars are kept and six overflow.
        var parts = 64 - buffer.length

        if (parts >= text.length) {

            buffer.append(text)

            return

        }

        if (parts > 0) {

            buffer.append(text, 0, parts)

        }

        // A full buffer counts the whole text as overflow.
        overflow += text.length -
            maxOf(parts, 0)

    }

    fun appendText(text: String) {

        if (text.isEmpty()) return

        dirty = true

        appendClamped(text)

    }

    fun deleteLast() {

        if (overflow > 0) {

            overflow--

            return

        }

        val source = buffer

        if (source.length == 0) {

            return

        }

        // Drops a whole code point, so a surrogate pair is removed together.
        val last = source.codePointBefore(source.length)

        source.setLength(

            source.length - Character.charCount(last),

        )

    }

    private companion object {

        val NUMBER_PREFIX_PATTERN = Regex("^(\\d{1,3})([.、．]) ?")

    }

}
