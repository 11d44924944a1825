/*
 * Holds the suspended state of the static LexiconRegistry.notifyListeners, with a string slot and
 * an Iterator slot. On resume it re-enters with this$0, a null argument and this object.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class TextIteratorCont extends ContinuationImpl {
    public String L$0;
    public Iterator L$1;
    public Object result;
    public int label;
    public final LexiconRegistry this$0;

    public TextIteratorCont(LexiconRegistry r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        return LexiconRegistry.notifyListeners(this.this$0, null, this);
    }
}
