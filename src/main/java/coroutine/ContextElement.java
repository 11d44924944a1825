package coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ContextElement extends AbstractCoroutineContextElement {

    /**
     * This instance is not used by the constructor, which stores the element under the key it is
     * passed.
     */
    public final static ElementKey KEY = new ElementKey();

    /**
     * Create an element in the coroutine context.
     *
     * @param key Key by which this element is referred to in the coroutine context.
     */
    public ContextElement(CoroutineContext.Key key) {
        super(key);
    }
}
