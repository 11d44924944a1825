/*
 * Holds a scope, a per-language install function, an error listener, a shared mutex and a
 * language-keyed map of pending deferred installs.
 */
package app.pack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Mutex

class PackLoader(
    val scope: CoroutineScope,
    val installer: suspend (String) -> Unit,
    val listener: (String, Exception) -> Any?,
) {
    val mutex = Mutex()
    val pending = LinkedHashMap<String, Deferred<Unit>>()

    companion object
}
