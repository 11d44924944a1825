/*
 * Resumes LexiconRegistry.resumeText. The resumed value is stored in result, label gets its sign
 * bit, and resumeText runs again with a null first argument and this object.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TextResumeCont extends ContinuationImpl {
    public Object L$0;
    public String L$1;
    public k3.a_2 L$2;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public TextResumeCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeText(null, this);
    }
}
