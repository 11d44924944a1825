/*
 * Suspends until the handle's deferred engine is ready, then returns it.
 */
package app.engine.session

internal suspend fun runModelLoadJob(source: ModelHandle): SessionEngine = source.deferred.await()
