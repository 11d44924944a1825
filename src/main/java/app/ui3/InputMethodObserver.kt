package app.ui3

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import kotlinx.coroutines.channels.ProducerScope

/** Sends the input method state again whenever one of the observed settings changes. */
class InputMethodObserver(
    private val scope: ProducerScope<InputMethodState>,
    private val context: Context,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        InputMethodObserverCoroutine.emitInputMethodState(scope, context)
    }
}
