/*
 * After ten seconds, stops a recognition that is still running for the session this timeout was
 * created with, and reports a no-input tip.
 */
package app.ui3

import cn.alsano.ime.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScheduleRecognizerTimeout(
    private val requestId: Long,
    private val controller: SpeechRecognizerController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(10_000) // 10秒后仍在识别 → 超时

        // cancel() or a newer session changes sessionId, so a timeout for an older session does
        // nothing.
        if (requestId != controller.sessionId) return
        if (controller.statusState.value == RecognizerStatus.RECOGNIZING) {
            controller.recognizer?.cancel()
            controller.recognizer = null
            controller.statusState.value = RecognizerStatus.IDLE
            // The result is the localized no-input tip text.
            controller.callback?.onResult(controller.context.getString(R.string.tip_speech_no_input))
        }
    }
}
