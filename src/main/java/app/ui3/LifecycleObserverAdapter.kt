/*
 * Lifecycle observer with one of two jobs, chosen by kind when it is built. Kind 0 counts returns
 * to the foreground: a pause raises a shared flag, and only a resume that follows a pause clears
 * the flag and adds one to an integer state. Any other kind acts once, on creation, by handing the
 * activity's platform back-invoked dispatcher to a back-press dispatcher.
 */
package app.ui3

import ime.ui.compose.ImeUiHelpers

/**
 * Kind 0 expects a BooleanRef target and a MutableState<Int> argument. Other kinds expect an
 * OnBackPressedDispatcher and its ComponentActivity.
 */
class LifecycleObserverAdapter(
    val target: Any?,
    val kind: Int,
    val argument: Any?,
) : androidx.lifecycle.LifecycleEventObserver {
    override fun onStateChanged(
        source: androidx.lifecycle.LifecycleOwner,
        event: androidx.lifecycle.Lifecycle.Event,
    ) {
        when (kind) {
            0 -> {
                val typed = target as kotlin.jvm.internal.Ref.BooleanRef
                val state = argument as androidx.compose.runtime.MutableState<Int>
                if (event == androidx.lifecycle.Lifecycle.Event.ON_PAUSE) {
                    typed.element = true
                }
                // Example: with a count of 3, a pause and then a resume gives 4. A second resume
                // with no pause in between leaves it at 4.
                if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME && typed.element) {
                    typed.element = false
                    state.value = ImeUiHelpers.unboxInt(state) + 1
                }
            }
            else -> {
                val typed = target as androidx.activity.OnBackPressedDispatcher
                val helper = argument as androidx.activity.ComponentActivity
                if (event == androidx.lifecycle.Lifecycle.Event.ON_CREATE) {
                    val dispatcher: android.window.OnBackInvokedDispatcher =
                        helper.onBackInvokedDispatcher
                    // Setting the dispatcher applies the current callback state through it.
                    typed.setOnBackInvokedDispatcher(dispatcher)
                }
            }
        }
    }
}
