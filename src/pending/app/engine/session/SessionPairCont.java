/*
 * Holds the suspended state of LexiconRegistry.removeLanguage, with four untyped slots and a model
 * handle. On resume it stores the value, sets the sign bit of label, and re-enters with two nulls.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionPairCont extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public ModelHandle L$4;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public SessionPairCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.removeLanguage(null, null, this);
    }
}
