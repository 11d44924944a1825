package app.phrase

/**
 * A phrase the keyboard asked the settings app to open: the text to prefill a new phrase with,
 * or the id of the phrase to edit. MainActivity sets them from its intent; null means none.
 */
object PhraseLaunchState {
    @Volatile
    var pendingPhrasePrefill: String? = null

    @Volatile
    var pendingPhraseId: String? = null
}
