/*
 * Holds the suspended state of EngineSync.fetch, with slots typed for a lexicon registry and a
 * model file spec.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EngineResumeCont extends ContinuationImpl {
    public Object L$0;
    public k3.a_2 L$1;
    public LexiconRegistry L$2;
    public ModelFileSpec L$3;
    public Object result;
    public int label;
    public final EngineSync this$0;

    public EngineResumeCont(EngineSync r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        // Setting the sign bit keeps the low bits: label 2 becomes Integer.MIN_VALUE | 2.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(this);
    }
}
