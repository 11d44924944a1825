package app.ui3

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Detects presses in the pointer scope and handles them with the title and value states. */
suspend fun StateCollectingSuspend(store: PointerInputScope, title: MutableState<Any?>, value: MutableState<Any?>) {
    // Only onPress is handled. The call suspends for as long as the pointer input scope is active.
    store.detectTapGestures(onPress = SuspendAction(title, value, null))
}
