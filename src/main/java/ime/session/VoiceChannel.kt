package ime.session

import ai.panel.VoiceSession
import app.ai.AsrListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * What a recognition session reports for [session], handed to the main thread: partial and final
 * text, the end, or a failure (which also stops the microphone). [earlyCancel] is set by a
 * failure that comes while the session is still being started.
 */
class VoiceChannel(
    private val controller: ImeController,
    private val serial: Long,
    private val session: VoiceSession,
    private val earlyCancel: AtomicBoolean,
) : AsrListener {
    override fun onPartial(text: String) = post(StringAction(session, text, 0))

    override fun onFinal(text: String) = post(StringAction(session, text, 1))

    override fun onFailure(code: Int, msg: String?) {
        earlyCancel.set(true)
        post {
            controller.voiceRequest = null
            DeferredAction(controller, session, msg.orEmpty(), code, 0).invoke()
        }
    }

    override fun onFinished() = post {
        controller.voiceRequest = null
        session.reportDone()
    }

    private fun post(action: () -> Unit) {
        controller.scope.launch {
            // The request is dropped with its serial once a newer session or an edit took over.
            if (serial == controller.composeSerial) action()
        }
    }
}
