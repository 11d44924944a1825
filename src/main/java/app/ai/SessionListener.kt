package app.ai

/** A voice session's callbacks, on the main thread. */
interface SessionListener {
    fun reportPartial(text: String)

    fun reportFinal(text: String)

    fun reportError(code: Int, message: String)

    fun reportDone()
}
