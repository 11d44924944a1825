package app.ui3

import app.ai.AiResult

/** Receives the result of a translation request that is still the current one. */
fun interface SearchHistoryUpdater {
    fun onResult(result: AiResult)
}
