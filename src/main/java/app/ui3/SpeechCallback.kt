package app.ui3

/** Receives the text a speech recognition gives, or the tip shown when it heard nothing. */
fun interface SpeechCallback {
    fun onResult(text: String)
}
