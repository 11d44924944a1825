/*
 * Suspends for as long as the pointer scope lives and builds a new PressGestureLambda for every
 * gesture, so no handler state carries over from one gesture to the next.
 */
package app.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// 每一次手势都交给 PressGestureLambda 处理
suspend fun PointerInputScope.collectFlowCoroutine(
    source: InteractionSource,
    threshold: Float,
    style: MutableState<*>?,
) {
    awaitEachGesture {
        PressGestureLambda(source, threshold, style).invoke(this)
    }
}
