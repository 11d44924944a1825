/*
 * Resumes SnapshotParser.parsePending, with a parser slot in L$0. The value goes into result,
 * label gets its sign bit, and parsePending runs again with null and this object.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionBResumeCont extends ContinuationImpl {
    public SnapshotParser L$0;
    public Object result;
    public int label;
    public final SnapshotParser this$0;

    public SessionBResumeCont(SnapshotParser r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parsePending(null, this);
    }
}
