package app.offline

/** The session that the local OCR state belongs to, by its token. */
internal class SessionRequester(private val tokens: () -> String?) {
    private var token: String? = null

    /** Takes the session signed in now; true when it is another than before (signed in, out or switched). */
    @Synchronized
    fun refresh(): Boolean {
        val now = tokens()
        if (now == token) return false
        token = now
        return true
    }
}
