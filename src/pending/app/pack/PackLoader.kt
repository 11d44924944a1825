package app.pack

import app.ime.LoadLexiconCoroutine
import app.ime.ui.DispatchingFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

class PackLoader(
    val scope: CoroutineScope,
    val installer: LoadLexiconCoroutine,
    val listener: DispatchingFunction,
) {
    /**
     * Shared by retries, so only one install runs at a time.
     */
    val mutex = Mutex()
    /**
     * Jobs keyed by language, in insertion order.
     */
    val pending = LinkedHashMap<String, Job>()

    companion object
}
