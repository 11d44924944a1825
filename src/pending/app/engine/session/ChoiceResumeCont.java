/*
 * Holds the suspended state of LexiconRegistry.resumeChoice. On resume it stores the value in
 * result, sets the sign bit of label, and re-enters resumeChoice with a null first argument and
 * itself.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChoiceResumeCont extends ContinuationImpl {
    public Object L$0;
    public ModelFileSpec L$1;
    public k3.a_2 L$2;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public ChoiceResumeCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeChoice(null, this);
    }
}
