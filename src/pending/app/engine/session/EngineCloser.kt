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
                withContext(NonCancellable) { engine.close() }
            }
            handle.state = null
            val session = handle.session
            session?.close()
            handle.session = null
            handle.cancelLock.complete(Unit)
            lexicon.reset(handle)
        } catch (e: Throwable) {
            // Failures complete cancelLock exceptionally instead of propagating; reset is then
            // skipped.
            handle.cancelLock.completeExceptionally(e)
        }
    }
}
