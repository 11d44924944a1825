/*
 * Combines login, offline and feature flags, and each derived gate needs login, no offline mode
 * and its own flag.
 */
package app.sync

data class SyncGates(
    val loggedIn: Boolean,
    val offline: Boolean,
    val clip: Boolean,
    val phrases: Boolean,
    val lexicon: Boolean,
) {
    val canSyncPhrases: Boolean
        get() = loggedIn && !offline && phrases

    val canSyncLexicon: Boolean
        get() = loggedIn && !offline && lexicon
}
