package app.accessibility2

class EmojiTable(
    val symbols: Array<String>,
    val offsets: IntArray,
    val data: String,
    val startOffsets: IntArray,
    val endOffsets: IntArray,
    val altStartOffsets: IntArray,
    val altEndOffsets: IntArray,
    val wordIndex: HashMap<String, IntArray>,
) {
    /**
     * offsets needs one more entry than PunctuationState has values, non-decreasing; state i owns
     * symbols[offsets[i], offsets[i+1]). With offsets 0, 3, 5, the first two states get symbols
     * 0–2 and 3–4.
     */
    val groups: List<Pair<PunctuationState, List<String>>> = ArrayList<Pair<PunctuationState, List<String>>>(PunctuationState.entries.size).apply {
        val all = symbols.asList()
        for (state in PunctuationState.entries) {
            add(Pair(state, all.subList(offsets[state.ordinal], offsets[state.ordinal + 1])))
        }
    }

    /** Whether an emoji has a glyph on this device; set by the loader. */
    @Volatile
    var cache: (String) -> Boolean = { true }

    /** Entry index of each symbol. */
    val lazyIndex: Lazy<Map<String, Int>> = lazy { symbols.withIndex().associate { it.value to it.index } }

    // 4: no separator before pos; otherwise 0/1 when the entry ends right after, 2/3 when it does not,
    // the lower value for a leading entry of either range.
    fun classify(index: Int, pos: Int, length: Int): Int {
        // Requires pos >= 1 and pos + length < data.length, or the reads go out of range.
        if (data[pos - 1] != EMOJI_SEPARATOR) return 4
        val start = startOffsets[index] + 1
        val base = (pos == start && endOffsets[index] > start) ||
            (pos == altStartOffsets[index] && altEndOffsets[index] > altStartOffsets[index]) ||
            pos >= altEndOffsets[index]
        return if (data[pos + length] == EMOJI_SEPARATOR) {
            if (base) 0 else 1
        } else {
            if (base) 2 else 3
        }
    }

    fun lookup(key: String, alt: Boolean): String? {
        // Falls back to the key with U+FE0F removed, so keys with or without that selector match.
        val id = lazyIndex.value[key] ?: lazyIndex.value[key.replace("\uFE0F", "")] ?: return null
        val start = if (alt) {
            altStartOffsets[id]
        } else {
            // The primary range begins one past startOffsets[id]; the alternate range begins at
            // altStartOffsets[id].
            startOffsets[id] + 1
        }
        // An empty range gives null.
        if (start >= (if (alt) altEndOffsets[id] else endOffsets[id])) return null
        // Each entry must be followed by EMOJI_SEPARATOR. Otherwise indexOf returns -1 and
        // substring throws.
        return data.substring(start, data.indexOf(EMOJI_SEPARATOR, start))
    }

    private companion object {
        const val EMOJI_SEPARATOR = '\u0001'
    }
}
