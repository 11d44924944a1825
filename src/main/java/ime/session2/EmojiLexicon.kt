package ime.session2

import app.accessibility2.EmojiLoader

/** Emoji lookup by the words of the loaded catalog's search index. */
object EmojiLexicon {
    /**
     * Emojis whose index holds, for each word of [query], a word starting with it; in catalog
     * order, at most 60, only those the device can draw. Empty while no catalog is loaded.
     */
    fun lookupEmojis(query: String): List<String> {
        val table = EmojiLoader.loaded() ?: return emptyList()
        val words = EmojiLoader.normalize(query).split(' ').filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        var ids: Set<Int>? = null
        for (word in words) {
            // Negative ids mark an entry's own search words; both kinds name the entry.
            val hits = table.wordIndex.filterKeys { it.startsWith(word) }.values
                .flatMap { list -> list.map { if (it < 0) -it - 1 else it } }.toSet()
            ids = ids?.intersect(hits) ?: hits
        }
        return ids.orEmpty().sorted().map { table.symbols[it] }.filter(table.cache).take(60)
    }
}
