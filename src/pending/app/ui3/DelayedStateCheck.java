/*
 * Coroutine body that runs an action only while the speech controller's sessionId still equals the
 * id captured at creation. When the id has changed, the action is skipped. create copies the three
 * captured values into a fresh instance for each start, and invoke runs that instance's body at
 * once with Unit.
 */
package app.ui3;

import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DelayedStateCheck
extends SuspendLambda
implements Function2 {
    /**
     * Compared with the controller's sessionId when the body runs, not when it is created.
     */
    public final long expectedId;
    public final SpeechRecognizerController store;
    public final Function0 action;

    public DelayedStateCheck(long l, SpeechRecognizerController speechRecognizerController, Function0 action, Continuation continuation) {
        // Arity 2 matches the scope and continuation arguments that invoke receives.
        super(2, continuation);
        this.expectedId = l;
        this.store = speechRecognizerController;
        this.action = action;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        SpeechRecognizerController speechRecognizerController = this.store;
        Function0 action = this.action;
        long l = this.expectedId;
        DelayedStateCheck delayedStateCheck = new DelayedStateCheck(l, speechRecognizerController, action, continuation);
        return delayedStateCheck;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Continuation continuation = (Continuation)object2;
        DelayedStateCheck delayedStateCheck = (DelayedStateCheck)this.create((CoroutineScope)object, continuation);
        Unit unit = Unit.INSTANCE;
        // The body has no suspension point, so it finishes within this call. Its result is
        // ignored, and invoke returns Unit.
        delayedStateCheck.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes through throwIfFailure before the session check, so nothing below
        // runs unless that call returns.
        TranslateScreens.throwIfFailure(object);
        long l = this.expectedId;
        SpeechRecognizerController speechRecognizerController = this.store;
        // sessionId is read from the controller at run time, so a session started between creation
        // and execution is seen here.
        long l2 = speechRecognizerController.sessionId;
        // Only run the action if no newer session has started meanwhile
        if (l == l2) {
            Function0 action = this.action;
            // The action runs on the thread that executes this coroutine body, with no arguments.
            action.invoke();
        }
        return Unit.INSTANCE;
    }
}
