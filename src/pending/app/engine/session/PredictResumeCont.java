/*
 * Holds the suspended state of LexiconRegistry.ensure, with a registry slot, a string slot and
 * three untyped slots.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PredictResumeCont extends ContinuationImpl {
    public LexiconRegistry L$0;
    public String L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public k3.a_2 L$5;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public PredictResumeCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        // All three leading arguments are passed as null, and the resumed value travels in result.
        return this.this$0.ensure(null, null, null, this);
    }
}
