/*
 * Keeps recently used emoji, newest first, as one separator-joined string in private
 * SharedPreferences. addRecent reads the list through getRecents, moves the emoji to the front,
 * trims the list to 32 and writes it asynchronously.
 */
package app.accessibility2

import android.content.Context
import android.content.SharedPreferences

class RecentEmojiStore(
    context: Context
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("emoji_recents", Context.MODE_PRIVATE)

    fun getRecents(): List<String> {
        val raw = prefs.getString(KEY_ITEMS, null).orEmpty()
        // Dropping empty pieces turns a missing key into an empty list; distinct and take also
        // tidy stored data.
        val result = raw.split(SEPARATOR)
            .filter { it.isNotEmpty() }
            .distinct()
            .take(MAX_RECENTS)
        return result
    }

    fun addRecent(emoji: String) {
        // An emoji containing the separator would split into two items when read back.
        if (emoji.isEmpty() || emoji.contains(SEPARATOR)) return
        prefs.edit()
            .putString(
                KEY_ITEMS,
                (listOf(emoji) + getRecents().filterNot { it == emoji })
                    .take(MAX_RECENTS)
                    .joinToString(SEPARATOR.toString())
            )
            .apply()
    }

    /** Forgets every recent emoji. */
    fun clear() {
        prefs.edit().remove(KEY_ITEMS).apply()
    }

    private companion object {
        const val KEY_ITEMS = "items"
        const val MAX_RECENTS = 32
        // Unit separator control character, never part of a stored emoji
        const val SEPARATOR = '\u001F'
    }
}
