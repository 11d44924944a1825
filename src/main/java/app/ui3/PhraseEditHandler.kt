/*
 * Saves the phrase dialog's text and code. With no phrase in phraseState it adds a new one;
 * otherwise it rebuilds the stored phrase and replaces it in the store's list. Any failed step
 * shows failureMessage as a short toast and leaves the dialog open, and success closes the dialog.
 */
package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine
import app.ime.UserPhraseUtils
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.core.UserPhrase

class PhraseEditHandler(private val model: LanguageEngine, private val context: Context, private val failureMessage: String, private val phraseState: MutableState<UserPhrase?>, private val dialogVisible: MutableState<Boolean>) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        val text = p1
        val code = p2
        val userPhrase: UserPhrase? = phraseState.value
        val core: UserPhraseStore = model.imeCore
        if (userPhrase == null) {
            val id = core.addPhrase(text, code)
            if (id == null) {
                Toast.makeText(context, failureMessage, 0).show()
            } else {
                dialogVisible.value = false
            }
        } else {
            val id: String = userPhrase.id
            // Reads the stored phrase by id instead of using the dialog's copy; a missing id is
            // treated as a failure.
            val phrase: UserPhrase? = core.findPhrase(id)
            if (phrase == null) {
                Toast.makeText(context, failureMessage, 0).show()
            } else {
                var updated: UserPhrase? = UserPhraseUtils.createPhrase(id, text, code, phrase.sortOrder)
                if (updated == null) {
                    Toast.makeText(context, failureMessage, 0).show()
                } else {
                    // Pinned and last-used values come from the stored phrase, so the edit changes
                    // only text, code and order; if nothing differs, the store is untouched but
                    // the dialog still closes.
                    updated = updated.copy(pinned = phrase.pinned, lastUsedAt = phrase.lastUsedAt)
                    if (updated != phrase) {
                        val phrases: List<UserPhrase> = core.snapshot.value
                        val disabledItem = ArrayList<UserPhrase>(phrases.size)
                        // Copies the list in order and swaps in the updated phrase at the matching
                        // id, so every position is kept.
                        for (next in phrases) {
                            val it: UserPhrase
                            if (next.id == id) {
                                it = updated
                            } else {
                                it = next
                            }
                            disabledItem.add(it)
                        }
                        core.update(disabledItem)
                        // After the list is written, the optional change listener receives the
                        // updated phrase with false.
                        core.onChange?.invoke(updated, false)
                    }
                    dialogVisible.value = false
                }
            }
        }
    }
}
