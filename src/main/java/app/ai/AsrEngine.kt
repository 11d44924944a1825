package app.ai

/** A running speech recognition session: audio goes in until [endStream] or [cancel]. */
interface AsrEngine {
    /** Sends the first [size] bytes of [pcm] (16 kHz mono PCM16); false once the session no longer takes audio. */
    fun sendAudio(size: Int, pcm: ByteArray): Boolean

    /** No more audio: the server sends its final result and the session finishes. */
    fun endStream()

    /** Drops the session; the listener hears nothing more. */
    fun cancel()
}
