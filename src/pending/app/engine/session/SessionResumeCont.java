/*
 * Resumes LexiconRegistry.resumeSession. It stores the resumed value in result, sets the sign bit
 * of label, and calls resumeSession again with two null arguments and itself.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionResumeCont extends ContinuationImpl {
    public Object L$0;
    public ModelHandle L$1;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public SessionResumeCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeSession(null, null, this);
    }
}
