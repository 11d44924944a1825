package app.support

import kotlinx.coroutines.CompletableDeferred

/** Identifies a pending media request by [id]; [deferred] is where its result goes. */
class MasterKey(val id: String, val deferred: CompletableDeferred<List<ByteArray>?>)
