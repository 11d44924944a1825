/*
 * Turns pointer input into taps by building a DigitMap from the same insets, column pitch,
 * segments, text value and paint used for drawing, plus the focus requester and change callback,
 * and passing it as the onTap handler. detectTapGestures keeps suspending while gestures are
 * tracked.
 */
package app.compose

import android.graphics.Paint
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 监听点击，交给 [DigitMap] 处理。
 */
class LabelDrawCoroutine(
    private val inset: Float,
    private val columnPitch: Float,
    private val segments: List<VerticalTextColumn>,
    private val value: TextFieldValue,
    private val paint: Paint,
    private val requester: FocusRequester,
    private val onValueChange: (TextFieldValue) -> Unit,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        val tapHandler = DigitMap(inset, columnPitch, segments, value, paint, requester, onValueChange)
        scope.detectTapGestures(onTap = tapHandler)
    }
}
