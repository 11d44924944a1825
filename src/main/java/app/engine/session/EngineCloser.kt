package app.engine.session

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class EngineCloser(private val handle: ModelHandle, private val lexicon: LexiconRegistry) {
    internal suspend fun close() {
        try {
            val engine = handle.state
            if (engine != null) {
                // Engine close runs NonCancellable so teardown finishes even when the caller is
                // cancelled.
                withContext(NonCancellable) { engine.shutdownCoroutine() }
            }
            handle.state = null
            val session = handle.session
            session?.close()
            handle.session = null
            handle.completed.complete(Unit)
        } catch (e: Throwable) {
            // Failures complete the handle exceptionally instead of propagating.
            handle.completed.completeExceptionally(e)
        }
    }
}
