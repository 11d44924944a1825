/*
 * Resumes SnapshotParser.parseSelection by storing the resumed value in result, setting the sign
 * bit of label and re-entering with a null first argument and itself.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SelectionResumeCont extends ContinuationImpl {
    public Object result;
    public int label;
    public final SnapshotParser this$0;

    public SelectionResumeCont(SnapshotParser r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseSelection(null, this);
    }
}
