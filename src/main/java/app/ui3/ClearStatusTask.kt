/*
 * Optionally resets a flag after a short pause, then drops focus and hides the soft keyboard.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal class ClearStatusTask(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val flagState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (flagState.value) {
            // The 220 ms wait happens only when the flag is set; otherwise focus clears at once.
            delay(220)
            flagState.value = false
        }
        focusManager.clearFocus()
        keyboardController?.hide()
    }
}
