/*
 * Validates and orders user phrases. createPhrase trims and checks each field and returns null at
 * the first failure. sortPhrases removes duplicate ids and sorts by id, then puts pinned phrases
 * first and, when useLocalTime is true, orders the rest by most recent use.
 */
package app.ime

import cn.alsano.ime.core.UserPhrase

object UserPhraseUtils {
    /** 输入校验新建短语，失败返回 null。缩写允许空串，非空须 a-z0-9。 */
    fun createPhrase(
        id: String,
        text: String,
        shortcut: String,
        sortOrder: Int,
    ): UserPhrase? {
        val title = id.trim().toString()
        if (title.isEmpty() || title.length > 40) return null
        // After trimming, the id must be 1 to 40 characters long, with no whitespace and no
        // character above 0x7E.
        if (title.any { it.isWhitespace() || it.code > 0x7E }) return null
        val body = text.trim().toString()
        if (body.isEmpty() || body.length > 500) return null
        // The shortcut is lowercased before it is checked, so "AB1" becomes "ab1" and passes,
        // while "a-b" fails.
        val abbrCandidate = shortcut.trim().toString().lowercase()
        val abbr = when {
            abbrCandidate.isEmpty() -> ""
            abbrCandidate.length > 16 -> null
            abbrCandidate.any { it !in 'a'..'z' && it !in '0'..'9' } -> null
            else -> abbrCandidate
        } ?: return null
        return UserPhrase(
            id = title,
            text = body,
            shortcut = abbr,
            sortOrder = sortOrder,
            pinned = false,
            lastUsedAt = 0L,
        )
    }

    /** 置顶优先；启用时其余项中用过的按最近使用排序，未用过的排在最后。 */
    fun sortPhrases(items: List<UserPhrase>, useLocalTime: Boolean): List<UserPhrase> {
        val unique = distinctById(items)
        val pinned = unique.filter { it.pinned }
        val normal = unique.filterNot { it.pinned }
        // Without useLocalTime, the result is the pinned phrases followed by the unpinned ones,
        // each group in id order from distinctById.
        if (!useLocalTime) return pinned + normal
        val used = normal.filter { it.lastUsedAt > 0L }
        val neverUsed = normal.filter { it.lastUsedAt <= 0L }
        return pinned + used.sortedByDescending { it.lastUsedAt } + neverUsed
    }

    /** 按 id 去重（保留首次出现的一项），再排序。 */
    fun distinctById(items: List<UserPhrase>): List<UserPhrase> =
        items.distinctBy { it.id }.sortedWith(compareBy { it.id })
}
