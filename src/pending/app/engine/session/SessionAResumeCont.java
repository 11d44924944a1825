/*
 * Holds the suspended state of SnapshotParser.parseSnapshot. On resume it records the value in
 * result, marks label with its sign bit, and re-enters with null, null, false and itself.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionAResumeCont extends ContinuationImpl {
    public SnapshotParser L$0;
    public Object result;
    public int label;
    public final SnapshotParser this$0;

    public SessionAResumeCont(SnapshotParser r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.parseSnapshot(null, null, false, this);
    }
}
