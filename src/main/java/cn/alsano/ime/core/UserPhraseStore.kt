/*
 * Keeps the user's phrases in a state flow and mirrors each change to a JSON file. The list is
 * loaded once at construction. Every mutation goes through update, which drops duplicate ids,
 * publishes the list and then writes it. Adding, removing and pinning also pass the phrase to
 * onChange, with true only for removals.
 */
package cn.alsano.ime.core

import android.content.Context
import java.io.File
import app.ime.UserPhraseUtils
import app.offline.SortComparator
import java.security.SecureRandom
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class UserPhraseStore(context: Context) {
    /**
     * file and json sit above state because property initializers run in order, and loadPhrases,
     * which fills state, uses both.
     */
    private val file = File(context.applicationContext.filesDir, "user_phrases.json")
    private val json = Json { }
    var onChange: ((UserPhrase, Boolean) -> Unit)? = null
    private val state = MutableStateFlow(loadPhrases())

    val snapshot: StateFlow<List<UserPhrase>> = state

    fun addPhrase(text: String, shortcut: String): UserPhrase? {
        val list = state.value
        // A new phrase takes one below the lowest sort order, so orders 0 and -1 give -2, and an
        // empty list gives -1.
        val nextOrder = (list.minOfOrNull { it.sortOrder } ?: 0) - 1
        val newId = buildString {
            append("p_")
            // Twelve picks from the 32-character alphabet give 60 random bits per id.
            repeat(12) { append(ALPHABET[random.nextInt(ALPHABET.size)]) }
        }
        val phrase = createPhrase(newId, text, shortcut, nextOrder)
            ?.copy(lastUsedAt = nextTimestamp()) ?: return null
        update(list + phrase)
        onChange?.invoke(phrase, false)
        return phrase
    }

    fun findPhrase(id: String) = state.value.firstOrNull { it.id == id }

    /**
     * Unknown ids are ignored, and unlike the other mutators this never calls onChange.
     */
    fun markUsed(id: String){if (findPhrase(id) == null)return
        val timestamp = nextTimestamp()
        update(state.value.map { if (it.id ==id)it.copy(lastUsedAt=timestamp) else it })
    }

    private fun nextTimestamp(): Long {
        val now = System.currentTimeMillis()
        val maxCurrent = state.value.maxOfOrNull { it.lastUsedAt } ?: 0L
        // The result is strictly above every stored lastUsedAt, so now 1000 with a stored 1000
        // gives 1001, even if the clock went back.
        return max(now, maxCurrent + 1)
    }

    fun update(list: List<UserPhrase>){
       // distinctBy keeps the first phrase per id, so an appended duplicate is dropped.
       val clean = distinctById(list)
        state.value = clean
        // The flow changes before the write, and a failed write is swallowed, leaving the file
        // behind memory until a later update succeeds.
        runCatching { persist(clean) }
    }

    fun removePhrase(id: String) {
        val phrase = findPhrase(id) ?: return
        update(state.value.filter { it.id != id })
        onChange?.invoke(phrase, true)
    }

    fun setPinned(id: String, pinned: Boolean) {
        val phrase = findPhrase(id) ?: return
        // No write and no callback when the flag already matches.
        if (phrase.pinned == pinned) return
        val updated = phrase.copy(pinned = pinned)
        update(state.value.map { if (it.id == id) updated else it })
        onChange?.invoke(updated, false)
    }

    private fun loadPhrases(): List<UserPhrase> {
        if (!file.exists()) return emptyList()
        val parsed = runCatching {
            val root = json.parseToJsonElement(file.readText())
            when (root) {
                is JsonArray -> parsePhrases(root) // legacy format: array of {code, text}
                is JsonObject -> {// current format: {"v": 2, "items": [...]}
                    root["items"]?.jsonArray?.let {
                        json.decodeFromJsonElement(ListSerializer(UserPhrase.serializer()), it)
                    } ?: emptyList()
                }
                else -> emptyList()
            }
        }.mapCatching { distinctById(it) }

        val phrases = parsed.getOrElse {
            // Any read, parse or dedupe failure moves the file aside, and the store starts empty.
            runCatching { file.renameTo(File(file.parentFile, "user_phrases.json.corrupt")) }
            emptyList()
        }

        // Rewrite a legacy array file in the current format
        if (file.exists() && runCatching { file.readText().trim().startsWith("[") }.getOrDefault(false))
            // Runs only if the file still exists and starts with "[", which a file renamed as
            // corrupt no longer does.
            runCatching { persist(phrases) }
        return phrases
    }

    private fun parsePhrases(array: JsonArray): MutableList<UserPhrase> {
        val phrases = mutableListOf<UserPhrase>()
        for ((index, item) in array.withIndex()) {
            val obj = item as? JsonObject ?: continue
            // Entries without a code are skipped, and the code becomes both the shortcut and the
            // id suffix, so repeated codes keep only their first entry.
            val code = obj["code"]?.jsonPrimitive?.content?.trim()?.lowercase(Locale.ROOT) ?: ""
            val text = obj["text"]?.jsonPrimitive?.content ?: ""
            val phrase = if(code.isNotEmpty())createPhrase("c:$code",text,code,index) else null
            if (phrase != null) phrases += phrase
        }
        return phrases
    }

    private fun persist(list: List<UserPhrase>) {
        val root = buildJsonObject {
            put("v", 2)
            put("items", json.encodeToJsonElement(ListSerializer(UserPhrase.serializer()), list))
        }
        // The list is written to a temporary file that is then renamed over the real one, and if
        // that rename fails, the old file is deleted and the rename tried again.
        val tmp = File(file.parentFile, "user_phrases.json.tmp")
        tmp.writeText(json.encodeToString(JsonObject.serializer(), root))
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    companion object {
        private val ALPHABET = "abcdefghijklmnopqrstuvwxyz234567".toCharArray()
        private val random = SecureRandom()

        /** The checks and the lowercased shortcut of [UserPhraseUtils.createPhrase], which the keyboard's matching relies on. */
        fun createPhrase(id: String, text: String, shortcut: String, sortOrder: Int): UserPhrase? =
            UserPhraseUtils.createPhrase(id, text, shortcut, sortOrder)

        fun distinctById(list: List<UserPhrase>): List<UserPhrase> = list.distinctBy { it.id }

        /** Pinned phrases first, then the most recently used ([recentFirst]) or by sort order. */
        fun sortPhrases(list: List<UserPhrase>, recentFirst: Boolean): List<UserPhrase> = list.sortedWith(
            compareByDescending<UserPhrase> { it.pinned }
                .then(SortComparator(if (recentFirst) 1 else 2)),
        )
    }
}
