package app.ui3

import androidx.compose.runtime.MutableState

/**
 * The expand (kind 14) and collapse (kind 17) accessibility actions of a section whose Boolean
 * [state] says whether it is open: each sets the state and reports the action handled.
 */
class StateAction(private val state: MutableState<Any?>, private val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        state.value = kind == 14
        return true
    }
}
