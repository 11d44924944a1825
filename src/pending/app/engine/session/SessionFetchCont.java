/*
 * Holds the suspended state of the static LexiconRegistry.fetchSession, which takes the registry
 * explicitly. On resume it is re-entered with this$0, a null argument and this object.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionFetchCont extends ContinuationImpl {
    public Object L$0;
    public ModelHandle L$1;
    public k3.a_2 L$2;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public SessionFetchCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return LexiconRegistry.fetchSession(this.this$0, null, this);
    }
}
