/*
 * Abstract base for coroutine context elements that passes a null key to its superclass; the
 * static KEY is a separate object.
 */
package coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;

public abstract class BaseElement extends AbstractCoroutineContextElement {
    public final static ElementKey KEY = new ElementKey();
    protected BaseElement() {
        super(null);
    }

}
