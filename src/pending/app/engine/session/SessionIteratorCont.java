/*
 * Holds the suspended state of LexiconRegistry.retainOnly, including an Iterator slot. On resume
 * the value goes into result, and retainOnly is re-entered with a null argument and itself.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class SessionIteratorCont extends ContinuationImpl {
    public LexiconRegistry L$0;
    public Iterator L$1;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public SessionIteratorCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.retainOnly(null, this);
    }
}
