/*
 * Records how a key string splits into contiguous, typed spans and turns those spans into display
 * text. fromEncoded parses a "ZC2" envelope into spans and then runs validate against the
 * normalized input, so any instance it returns covers those keys exactly. Span offsets count code
 * points, and offsetIndex turns them into char indices for substring.
 */
package app.engine.session

internal data class ChineseComposition(
    val keys: String,
    val spans: List<Span>,
) {
    /**
     * An apostrophe is added only between two neighbours that are neither RAW nor SEPARATOR.
     * NATIVE_LITERAL "ni" then "hao" gives "ni'hao". With a SEPARATOR "'" between them, the result
     * is also "ni'hao", with no extra mark.
     */
    fun render(): String {
        val rendered = StringBuilder()
        var previous: ChineseKind? = null
        spans.forEach { span ->
            if (
                previous != null &&
                previous != ChineseKind.RAW &&
                previous != ChineseKind.SEPARATOR &&
                span.kind != ChineseKind.RAW &&
                span.kind != ChineseKind.SEPARATOR
            ) {
                rendered.append('\'')
            }
            rendered.append(span.text)
            previous = span.kind
        }
        return rendered.toString()
    }

    fun validate(expectedKeys: String) {
        check(keys == expectedKeys) { "Chinese composition belongs to different keys" }
        val offsets = offsetIndex(keys)
        var cursor = 0
        // Each span must start where the previous one ended, be non-empty and fall on code-point
        // boundaries. For keys "ni'hao", [0,2) [2,3) [3,6) is a valid cover.
        spans.forEach { span ->
            check(
                span.start == cursor &&
                    span.end > span.start &&
                    offsets.containsKey(span.end) &&
                    offsets.containsKey(span.start) &&
                    span.text.isNotEmpty()
            ) {
                "Invalid Chinese composition coverage"
            }
            cursor = span.end
            offsetIndex(span.text)
            val raw = keys.substring(offsets.getValue(span.start), offsets.getValue(span.end))
            // Only RAW and SEPARATOR texts are compared with the keys slice. The other kinds' text
            // is not checked against the input.
            when (span.kind) {
                ChineseKind.RAW -> check(span.text == raw && '\'' !in raw) {
                    "Chinese raw input changed"
                }
                ChineseKind.SEPARATOR -> check(span.text == raw && raw.all { it == '\'' }) {
                    "Invalid Chinese separator"
                }
                ChineseKind.NATIVE_LITERAL,
                ChineseKind.NATIVE_PINYIN,
                ChineseKind.REPLACEMENT,
                ChineseKind.AUTHORED_LITERAL,
                -> Unit
            }
        }
        // For empty keys the index is {0:0}, so only an empty span list passes. Non-empty keys
        // with no spans leave the cursor at 0, short of the end.
        check(cursor == offsets.keys.last() && (keys.isNotEmpty() || spans.isEmpty())) {
            "Chinese composition does not cover all input"
        }
    }

    companion object {
        fun fromEncoded(encoded: String, normalizedInput: String): ChineseComposition {
            check(encoded.startsWith("ZC2")) { "Missing Chinese composition envelope" }
            // Hex-encoding the keys and texts keeps any ':' in them from splitting fields. After
            // the key and count, each span takes four fields: start, end, hex text, wire kind.
            val fields = encoded.substring(3).split(':')
            val keys = fields[0].decodeHex()
            val count = fields[1].toIntOrNull() ?: error("Invalid Chinese span count")
            var position = 2
            val spans = List(count) {
                val start = fields[position++].toInt()
                val end = fields[position++].toInt()
                val text = fields[position++].decodeHex()
                val wireKind = fields[position++].toInt()
                // NATIVE_PINYIN is never taken from the wire, so a wire value that matches only
                // that kind fails the check below.
                val kind = ChineseKind.entries.firstOrNull {
                    it != ChineseKind.NATIVE_PINYIN && it.wireValue == wireKind
                }
                checkNotNull(kind) { "Invalid Chinese span kind" }
                Span(start, end, kind, text)
            }
            return ChineseComposition(keys, spans).also { it.validate(normalizedInput) }
        }

        // Maps each code-point offset of the text to its char index, including the end offset.
        // "ZC2" fields carry text as the hex of its UTF-8 bytes, e.g. "6e69" for "ni".
        private fun String.decodeHex(): String {
            check(length % 2 == 0) { "Invalid Chinese composition hex" }
            // toInt(16) yields 0..255 and toByte keeps the low eight bits, so "e4" becomes -28.
            // Non-hex digits throw NumberFormatException.
            return String(ByteArray(length / 2) { substring(2 * it, 2 * it + 2).toInt(16).toByte() }, Charsets.UTF_8)
        }

        /**
         * For "a😀b" the map is 0→0, 1→1, 2→3, 3→4, because the emoji takes two chars. Insertion
         * order makes keys.last() the code-point count.
         */
        private fun offsetIndex(text: String): LinkedHashMap<Int, Int> {
            val offsets = LinkedHashMap<Int, Int>()
            var codePoints = 0
            var index = 0
            while (index < text.length) {
                offsets[codePoints] = index
                index += Character.charCount(text.codePointAt(index))
                codePoints++
            }
            offsets[codePoints] = text.length
            return offsets
        }
    }
}
