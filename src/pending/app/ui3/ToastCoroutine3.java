/*
 * Coroutine body that finishes a learning-clear run. It turns off two captured boolean states,
 * picks one of four prepared messages from the counts in a LearningClearResult, and shows that
 * message as a short Toast. create copies every captured value into a new instance; invoke builds
 * that copy and runs its body once with Unit.
 */
package app.ui3;

import C2.Unit;
import H2.Continuation;
import J2.SuspendLambda;
import K.MutableState;
import R2.Function2;
import android.content.Context;
import android.widget.Toast;
import app.translate.ui.TranslateScreens;
import coroutine.CoroutineScope;

public final class ToastCoroutine3 extends SuspendLambda implements Function2 {
    public final Context context;
    public final LearningClearResult result;
    public final String messageBoth;
    public final String messageFailed;
    public final String messageUnconfirmed;
    public final String messageDefault;
    public final MutableState busyState;
    public final MutableState dialogState;

    public ToastCoroutine3(Context context, LearningClearResult learningClearResult, String str, String str2, String str3, String str4, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.result = learningClearResult;
        this.messageBoth = str;
        this.messageFailed = str2;
        this.messageUnconfirmed = str3;
        this.messageDefault = str4;
        this.busyState = mutableState;
        this.dialogState = mutableState2;
    }

    @Override // J2.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState mutableState = this.busyState;
        MutableState mutableState2 = this.dialogState;
        return new ToastCoroutine3(this.context, this.result, this.messageBoth, this.messageFailed, this.messageUnconfirmed, this.messageDefault, mutableState, mutableState2, continuation);
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The body runs on the copy returned by create, not on this instance.
        ToastCoroutine3 coroutine = (ToastCoroutine3) create((CoroutineScope)obj, (Continuation)obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // J2.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        TranslateScreens.throwOnFailure(obj);
        // Both states are set to false before the message is chosen, whatever the counts are.
        this.busyState.setValue(Boolean.FALSE);
        this.dialogState.setValue(Boolean.FALSE);
        LearningClearResult result = this.result;
        int failed = result.failed;
        int unconfirmed = result.unconfirmed;
        String message;
        // Only positive counts take effect. For example, failed 2 with unconfirmed 1 picks
        // messageBoth, failed 2 with unconfirmed 0 picks messageFailed, and zero or negative
        // values in both fall through to messageDefault.
        if (failed > 0 && unconfirmed > 0) {
            message = this.messageBoth;
        }
        else if (failed > 0) {
            message = this.messageFailed;
        }
        else if (unconfirmed > 0) {
            message = this.messageUnconfirmed;
        }
        else {
            message = this.messageDefault;
        }
        // A duration of 0 is Toast.LENGTH_SHORT. Toast.makeText needs a thread with a Looper, such
        // as the main thread, so this body must run on one.
        Toast.makeText(this.context, message, 0).show();
        return Unit.INSTANCE;
    }
}
