package app.pending

import app.support.MasterKey
import kotlinx.coroutines.CompletableDeferred

/**
 * The one media request the keyboard is waiting for: its [token], the [deferred] that receives
 * the images (null when cancelled), and [onCancel], run when the request is dropped.
 */
class PendingEntry(
    val token: MasterKey,
    val deferred: CompletableDeferred<List<ByteArray>?>,
    val onCancel: (() -> Unit)?,
    val kind: Int,
)
