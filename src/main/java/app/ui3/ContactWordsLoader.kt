/*
 * Collects words from the device contacts' display names and feeds them to the dictionary engine
 * of the current language, either importing them (load) or unlearning them (unload). contactWords
 * queries the contacts provider only when the contacts permission is held, and engine resolves a
 * ready SessionEngine for the language code read from languageState at call time. In load the
 * words are gathered before the engine is resolved, while in unload the engine receiver is
 * resolved first.
 */
package app.ui3

import android.content.Context
import android.provider.ContactsContract
import androidx.compose.runtime.State
import app.engine.session.OwnerResult
import app.engine.session.SessionEngine
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.PermissionUtils
import java.util.LinkedHashSet

class ContactWordsLoader(
    val context: Context,
    val viewModel: LanguageEngine,
    val languageState: State<ImeSettingsSnapshot>,
) {

    /**
     * Any failure to install the language or find its dictionary surfaces as an
     * IllegalStateException from engine(), after the contacts query has already run.
     */
    suspend fun load(): OwnerResult {
        val contactWords = contactWords()
        return engine().importWords(contactWords)
    }

    /** Takes the words of the contacts' names out of the engine again. */
    suspend fun unload(): OwnerResult = engine().unlearnWords(contactWords())

    /**
     * Returns an empty list without the permission; any exception from the query or cursor is
     * swallowed by runCatching, keeping the words collected up to that point.
     */
    private fun contactWords(): List<String> =
        if (!PermissionUtils.hasContactsPermission(context)) {
            emptyList()
        } else {
            // The set drops duplicate words and keeps the order in which contacts first yield
            // them.
            val words = LinkedHashSet<String>()
            runCatching {
                // A null cursor ends the block early, so the result is an empty list.
                val cursor = context.contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    arrayOf("display_name"),
                    null,
                    null,
                    null,
                ) ?: return@runCatching
                cursor.use {
                    val columnIndex = cursor.getColumnIndex("display_name")
                    // A negative index means the column is absent, and then no rows are read.
                    if (columnIndex >= 0) {
                        // Collects at most 2000 distinct words of 1 to 32 chars containing a letter.
                        while (cursor.moveToNext() && words.size < 2000) {
                            val displayName = cursor.getString(columnIndex)?.trim() ?: ""
                            if (displayName.isEmpty()) {
                                continue
                            }
                            // The 2000 limit is checked only before each row, so the parts of one
                            // name can carry the set a few words past it.
                            for (part in PermissionUtils.whitespaceRegex.split(displayName)) {
                                val word = part.trim()
                                val length = word.length
                                // Example: a part "123" passes the length check but has no letter
                                // and is dropped, while "O'Neil" is kept whole.
                                if (1 <= length && length < 33) {
                                    for (i in 0 until word.length) {
                                        if (Character.isLetter(word[i])) {
                                            words.add(word)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            words.toList()
        }

    /**
     * Installs the language of the current settings snapshot and returns its ready dictionary,
     * throwing IllegalStateException when installation reports failure or no ready dictionary
     * exists for that code.
     */
    private suspend fun engine(): SessionEngine {
        val languageCode = languageState.value.currentLanguage.code
        if (!viewModel.installLanguage(languageCode)) {
            throw IllegalStateException("\u65e0\u6cd5\u6253\u5f00\u8be5\u8bed\u79cd\u8bcd\u5e93")
        }
        return viewModel.dictLoader.getReadyDictionary(languageCode)
            ?: throw IllegalStateException("\u8be5\u8bed\u79cd\u5f15\u64ce\u5df2\u5173\u95ed")
    }
}
