/*
 * Sets semantics that present a node as a radio button with the given selected flag. The click
 * action delegates to a ResetFlagAction built from the state and 16.
 */
package app.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import app.ui3.ResetFlagAction

class SemanticsBlock(
    private val state: MutableState<*>,
    private val isSelected: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.selected = isSelected
        receiver.role = Role.RadioButton
        val action = ResetFlagAction(state, 16)

        // The result is cast to the Boolean that onClick expects, and the cast throws if another
        // type comes back.
        receiver.onClick(label = null, action = { action.invoke() as Boolean })
    }
}
