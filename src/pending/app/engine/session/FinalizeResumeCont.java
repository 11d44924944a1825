/*
 * Resumes LexiconRegistry.finishSession. The resumed value goes into result, label gains its sign
 * bit, and finishSession is re-entered with a null first argument and this object.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FinalizeResumeCont extends ContinuationImpl {
    public LexiconRegistry L$0;
    public ModelFileSpec L$1;
    public k3.a_2 L$2;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public FinalizeResumeCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.finishSession(null, this);
    }
}
