/*
 * Serves as a one-argument callback that writes the incoming value into a shared mutable state,
 * with the id given at construction choosing how the value is cast, filtered or clipped first.
 * Most branches store the value as is or cut to a length cap. Two branches store nothing: one adds
 * an expand or collapse accessibility action based on the current boolean, and one calls a
 * function held in the state.
 */
package app.ime.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import app.ime.Language
import app.ui3.StateAction
import java.util.Locale

class StateSetter(val state: MutableState<Any?>, val id: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (this.id) {
            0 -> {
                state.value = value as Boolean
            }
            // Keeps digits only, then caps at 11: "+1 (555) 010-99999" has twelve digits and
            // becomes "15550109999".
            1 -> {
                val text = value as String
                val sb = StringBuilder()
                for (c in text) {
                    if (c.isDigit()) sb.append(c)
                }
                state.value = sb.toString().take(11)
            }
            // Same digit filter with a cap of 6, so "12 34 56 7" becomes "123456".
            2 -> {
                val text = value as String
                val sb = StringBuilder()
                for (c in text) {
                    if (c.isDigit()) sb.append(c)
                }
                state.value = sb.toString().take(6)
            }
            3 -> {
                // Trimming comes before the cap, so surrounding blanks do not use up the 16
                // characters.
                state.value = (value as String).trim().take(16)
            }
            4 -> {
                state.value = value as Boolean
            }
            5 -> {
                state.value = (value as String).take(24)
            }
            6 -> {
                state.value = value as Boolean
            }
            7 -> {
                state.value = value as Language
            }
            8 -> {
                val receiver = value as SemanticsPropertyReceiver
                // The state must hold a Boolean here: true offers Collapse, false offers Expand.
                if (state.value as Boolean) {
                    receiver.set(SemanticsActions.Collapse, AccessibilityAction(null, StateAction(state, 17)))
                } else {
                    receiver.set(SemanticsActions.Expand, AccessibilityAction(null, StateAction(state, 14)))
                }
            }
            9 -> {
                val finalText = value as TextFieldValue
                state.value = finalText
            }
            10 -> {
                state.value = value as String
            }
            11 -> {
                state.value = value as String
            }
            12 -> {
                val size = value as Int
                state.value = size
            }
            13 -> {
                val size = value as Int
                state.value = size
            }
            14 -> {
                state.value = value as String
            }
            15 -> {
                state.value = (value as String).take(500)
            }
            16 -> {
                val text = value as String
                // Lowercasing comes before the filter, so "Ab-C9" becomes "abc9"; anything outside
                // ASCII letters and digits is dropped.
                val lower = text.lowercase(Locale.ROOT)
                val sb = StringBuilder()
                for (c in lower) {
                    if (c in 'a'..'z' || c in '0'..'9') sb.append(c)
                }
                state.value = sb.toString().take(16)
            }
            17 -> {
                val lang = value as Language
                state.value = lang
            }
            18 -> {
                state.value = (value as String).take(24)
            }
            // Here the state holds a function, not a value; it receives the pointer's movement
            // since the previous event.
            19 -> {
                val change = value as PointerInputChange
                @Suppress("UNCHECKED_CAST")
                val function = state.value as (Offset) -> Unit
                val pos = change.positionChange()
                function.invoke(pos)
                // Consuming marks the change as handled for other pointer handlers.
                change.consume()
            }
            else -> {
                // Every id not listed above lands here, so its value must be an IntSize or the
                // cast throws.
                state.value = value as IntSize
            }
        }
    }
}
