/*
 * Single-argument callback that rewrites three shared states and returns Unit. Kind 0 stores the
 * given phrase, empties the text and sets the message state to true. Any other kind clears the
 * phrase, sets the text state to false and stores the given message string.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import cn.alsano.ime.core.UserPhrase

class PhraseEditHandler2(
    val phraseState: MutableState<Any?>,
    val textState: MutableState<Any?>,
    val messageState: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                phraseState.value = value as UserPhrase
                textState.value = ""
                messageState.value = true
            }
            else -> {
                val message = value as String
                phraseState.value = null
                textState.value = false
                messageState.value = message
            }
        }
        return Unit
    }
}
