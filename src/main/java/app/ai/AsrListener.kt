package app.ai

/** What a recognition session reports, on the network's thread. */
interface AsrListener {
    /** The text heard so far of the utterance under way. */
    fun onPartial(text: String)

    /** The utterance's final text. */
    fun onFinal(text: String)

    /** The session failed: an HTTP status (401, 402 …) or 0 for a network failure. */
    fun onFailure(code: Int, msg: String?)

    /** The session ended normally after its final result. */
    fun onFinished()
}
