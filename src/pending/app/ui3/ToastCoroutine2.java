/*
 * Suspend lambda that sets loadingState to false and then shows a short Toast describing result.
 * When o_2.a gives a non-null Throwable for result, the message comes from
 * TranslateScreens.getErrorMessage. Otherwise result is read as an OwnerResult, and successMessage
 * or failureMessage, chosen by its outcome, is formatted with acceptedRows. The body runs in one
 * pass without suspending.
 */
package app.ui3;

import android.content.Context;
import android.widget.Toast;
import J2.SuspendLambda;
import R2.Function2;
import K.c0_2;
import H2.Continuation;
import I2.CoroutineSingletons;
import C2.Unit;
import C2.o_2;
import coroutine.CoroutineScope;
import app.engine.session.OwnerResult;
import app.engine.session.CommitState;
import app.translate.ui.TranslateScreens;

public final class ToastCoroutine2 extends SuspendLambda implements Function2 {

    /**
     * If o_2.a yields no Throwable for this value, it must be an OwnerResult, or the cast below
     * throws ClassCastException.
     */
    public final Object result;
    public final Context context;
    public final c0_2 loadingState;
    public final String successMessage;
    public final String failureMessage;

    public ToastCoroutine2(final Object result, final Context context,
                           final c0_2 loadingState,
                           final String successMessage, final String failureMessage,
                           final Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.context = context;
        this.loadingState = loadingState;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public final Continuation<Unit> create(final Object value, final Continuation<?> continuation) {
        return new ToastCoroutine2(this.result, this.context, this.loadingState,
                this.successMessage, this.failureMessage, continuation);
    }

    @Override
    public final Object invoke(Object coroutine, Object continuationCtx) {
        return ((ToastCoroutine2) this.create((CoroutineScope) coroutine,
                (Continuation<?>) continuationCtx)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        TranslateScreens.throwIfFailure(value);

        // Cleared first, so loading stays false even if building the message throws later.
        this.loadingState.setValue(Boolean.valueOf(false));

        Throwable error = o_2.a(this.result);
        String message;
        if (error != null) {
            message = TranslateScreens.getErrorMessage(this.context, error);
        } else {
            OwnerResult toastMessageOut = (OwnerResult) this.result;
            String messageFormat;
            // The committed outcomes, confirmed or not, select successMessage. Every other outcome
            // selects failureMessage.
            if (toastMessageOut.outcome == CommitState.COMMITTED || toastMessageOut.outcome == CommitState.COMMITTED_UNCONFIRMED) {
                // Both messages are format strings that take a single Long argument.
                messageFormat = this.successMessage;
            } else {
                messageFormat = this.failureMessage;
            }
            // With the format "%d rows saved" and acceptedRows 12, the toast reads "12 rows
            // saved". A format needing a second argument would throw
            // MissingFormatArgumentException.
            message = String.format(messageFormat, new Object[]{
                    Long.valueOf(toastMessageOut.acceptedRows)});
        }
        // Toast.makeText needs a thread with a Looper, so this coroutine must run on such a
        // thread.
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        return Unit.a;
    }
}
