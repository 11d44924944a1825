/*
 * Wraps a continuation in a scoped coroutine whose context always holds the UnconfinedElement
 * marker, and may record the thread context state in a thread-local when it is built. afterResume
 * restores and clears any recorded state, installs the delegate's thread context, resumes the
 * delegate with the unwrapped state, and then restores the thread when the final check allows it.
 */
package coroutine;

import common.AutoCorrection;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import util.list.ScopedCoroutineBase;
import util.list.ThreadContext;

public final class DispatchedContinuation extends ScopedCoroutineBase {

    public final ThreadLocal continuationLocal = new ThreadLocal();

    private volatile boolean threadLocalIsSet;

    public DispatchedContinuation(Continuation<Object> continuation, CoroutineContext context) {
        // the marker element is added only when the context does not carry it yet
        super(continuation, context.get(UnconfinedElement.INSTANCE) == null
                ? context.plus(UnconfinedElement.INSTANCE) : context);

        CoroutineContext parentContext = continuation.getContext();
        // When the parent's interceptor is a DispatchedTask, nothing is recorded and the flag
        // stays false.
        if (parentContext.get(ContinuationInterceptor.Key) instanceof DispatchedTask) {
            return;
        }

        // Updating and then restoring at once leaves the thread as it was, while keeping the
        // returned state for saveLocal.
        Object state = ThreadContext.updateThreadContext(context, null);
        ThreadContext.restoreThreadContext(context, state);

        saveLocal(context, state);
    }

    public final boolean releaseLocalIfUnused() {
        // Returns false only when a state was recorded at some point but this thread holds none
        // now; the thread-local is cleared in either case.
        boolean z = threadLocalIsSet && continuationLocal.get() == null;
        continuationLocal.remove();
        return !z;
    }

    public final void saveLocal(CoroutineContext cc, Object b) {
        threadLocalIsSet = true;
        continuationLocal.set(new AutoCorrection(cc, b));
    }

    @Override
    public final void afterResume(Object state) {
        AutoCorrection saved;
        if (threadLocalIsSet) {
            saved = (AutoCorrection) continuationLocal.get();
            if (saved != null) {
                ThreadContext.restoreThreadContext((CoroutineContext) saved.first, saved.second);
            }

            continuationLocal.remove();
        }

        Object result = CoroutineBuilders.unwrap(state);
        Continuation delegate = continuation;
        CoroutineContext coroutineContext = delegate.getContext();
        DispatchedContinuation diff = null;
        Object context = ThreadContext.updateThreadContext(coroutineContext, null);
        if (context != ThreadContext.UNDEFINED) {
            diff = CoroutineBuilders.updateContext(delegate, coroutineContext, context);
        }

        try {
            continuation.resumeWith(result);
        } finally {
            // Because this runs in finally, the restore also happens when resumeWith throws.
            if (diff == null || diff.releaseLocalIfUnused()) {
                ThreadContext.restoreThreadContext(coroutineContext, context);
            }

        }

    }
}
