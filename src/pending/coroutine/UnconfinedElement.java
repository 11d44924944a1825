/*
 * Context element with a shared INSTANCE that is also its own key, so it can be looked up with
 * INSTANCE; lookup, removal and combination are handed to ImeUiHelpers.
 */
package coroutine;

import ime.ui.compose.ImeUiHelpers;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class UnconfinedElement implements CoroutineContext.Element, CoroutineContext.Key {
    public final static UnconfinedElement INSTANCE = new UnconfinedElement();

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return ImeUiHelpers.getContextElement(this, key);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        // Returning itself makes the element and its key the same object, which is what lets a
        // context check context.get(INSTANCE).
        return this;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return ImeUiHelpers.minusContextKey(this, key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // A single element folds with one call of the operation on itself.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ImeUiHelpers.foldContextElement(this, context);
    }

}
