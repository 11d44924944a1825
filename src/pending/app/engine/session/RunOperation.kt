/*
 * Returns fallback when closed, else runs operation under a lease's guard.
 */
package app.engine.session

internal suspend fun <T> SessionEngine.runOperation(fallback: T, operation: (Long) -> T) = if (closed) fallback else nativeState.acquireLease(null).use { it.guard.execute(operation) }
