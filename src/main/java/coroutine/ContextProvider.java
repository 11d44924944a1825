/*
 * Contract for objects that supply a Kotlin CoroutineContext on request.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public abstract interface ContextProvider {
    public abstract CoroutineContext getContext();
}
