package app.setup

import androidx.compose.runtime.MutableState

/**
 * A setup step the user completes outside the app (e.g. in the system settings): when the page
 * sets [pending] before sending the user there, the next resume asks [isSatisfied] once, hides or
 * shows the page's [showPrompt] and runs the matching callback.
 */
class SetupCheck(
    private val check: () -> Boolean,
    val showPrompt: MutableState<Boolean>,
    private val satisfied: () -> Unit = {},
    private val unsatisfied: () -> Unit = {},
) {
    var pending = false

    fun isSatisfied(): Boolean = check()

    fun onSatisfied() = satisfied()

    fun onUnsatisfied() = unsatisfied()
}
