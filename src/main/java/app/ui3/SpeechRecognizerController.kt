/*
 * Holds the shared state of a speech recognition session. It keeps the status and volume Compose
 * states, the recorder, the engine, the timeout job and the result callback, all as public fields
 * that other classes read and write. Stale timeouts are dropped by comparing their request id with
 * sessionId.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.ai.AsrEngine
import ai.panel.AudioRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SpeechRecognizerController(
    val context: Context,
    val scope: CoroutineScope
) {

    val statusState: MutableState<RecognizerStatus> =
        mutableStateOf(RecognizerStatus.IDLE)

    val volumeState: MutableState<Float> =
        mutableStateOf(0f)

    // 识别过程中的资源
    var job: AudioRecorder? = null
    var recognizer: AsrEngine? = null
    var sessionId: Long = 0
    var timeoutJob: Job? = null
    var callback: SpeechCallback? = null


    // =========================
    // 取消
    // =========================
    fun cancel() {
        // Incremented first, so any pending check that holds the old id no longer matches.
        sessionId++

        timeoutJob?.cancel()
        timeoutJob = null

        job?.stopRecording()
        job = null

        recognizer?.cancel()
        recognizer = null

        volumeState.value = 0f
        statusState.value = RecognizerStatus.IDLE
    }

    /**
     * Releases the given controller's resources but keeps sessionId, so checks for the current
     * session still pass. Unlike cancel(), it drops the engine reference without cancelling the
     * engine.
     */
    fun clearState(l: SpeechRecognizerController) {
        l.timeoutJob?.cancel()
        l.timeoutJob = null

        l.job?.stopRecording()
        l.job = null

        l.recognizer = null

        l.volumeState.value = 0f
        l.statusState.value = RecognizerStatus.IDLE
    }

    /**
     * delayedStateCheck does not suspend before comparing, so the check runs as soon as the
     * launched coroutine starts.
     */
    fun scheduleTimeout(
        l: SpeechRecognizerController,
        requestId: Long,
        callback: () -> Unit
    ) {
        l.scope.launch {
            delayedStateCheck(requestId, l, callback)
        }
    }
}

/** Runs [callback] when [controller] is still in session [requestId]. */
suspend fun delayedStateCheck(requestId: Long, controller: SpeechRecognizerController, callback: () -> Unit) {
    // Only run the action if no newer session has started meanwhile
    if (requestId == controller.sessionId) {
        callback()
    }
}
