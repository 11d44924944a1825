/*
 * Suspends until the handle's pending value completes, then returns it.
 */
package app.engine.session

internal suspend fun runModelFetchJob(handle: ModelHandle) = handle.pending.await()
