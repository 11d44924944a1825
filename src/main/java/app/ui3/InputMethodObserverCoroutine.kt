/*
 * Produces the current input method state (whether this keyboard is enabled and whether it is the
 * default) into a producer scope. One observer is registered on both secure settings, one state is
 * sent at once, and the call then suspends until the channel closes, when the observer is
 * unregistered.
 */
package app.ui3

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.keyboard.util.AppUtils
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Watches the enabled and default input method settings in [Settings.Secure] and sends the
 * current state until the flow is closed.
 */
class InputMethodObserverCoroutine(
    private val context: Context,
) : suspend (ProducerScope<InputMethodState>) -> Unit {

    companion object {
        @JvmStatic
        fun emitInputMethodState(scope: ProducerScope<InputMethodState>, context: Context) {
            val enabled = AppUtils.isImeEnabled(context)
            val isDefault = AppUtils.isImeSelected(context)
            val value = InputMethodState(enabled, isDefault)
            // trySend never suspends and its result is ignored, so a state the channel cannot take
            // is dropped rather than waited on.
            scope.trySend(value)
        }
    }

    override suspend fun invoke(scope: ProducerScope<InputMethodState>) {
        val appCtx = context.applicationContext
        val handler = Handler(Looper.getMainLooper())
        val observer = InputMethodObserver(scope, appCtx, handler)
        val resolver = appCtx.contentResolver
        resolver.registerContentObserver(
            Settings.Secure.getUriFor("enabled_input_methods"), false, observer
        )
        resolver.registerContentObserver(
            Settings.Secure.getUriFor("default_input_method"), false, observer
        )
        // Sending only after both registrations means a settings change in between still reaches
        // the observer.
        emitInputMethodState(scope, appCtx)
        scope.awaitClose { resolver.unregisterContentObserver(observer) }
    }
}
