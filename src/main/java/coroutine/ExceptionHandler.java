/*
 * Context element contract whose handleException takes the context and a throwable and may throw
 * two reflection exceptions.
 */
package coroutine;

import java.lang.reflect.InvocationTargetException;
import kotlin.coroutines.CoroutineContext;

public interface ExceptionHandler extends CoroutineContext.Element {
    void handleException(CoroutineContext context, Throwable t)throws IllegalAccessException, InvocationTargetException;
}
