/*
 * Stateless context key; equals is not overridden, so DEFAULT, SHARED and every other instance
 * match only themselves.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public final class ElementKey implements CoroutineContext.Key {


    public final static ElementKey DEFAULT = new ElementKey();
    public final static ElementKey SHARED = new ElementKey();

}
