/*
 * Continuation frame used by AppUtils.countUnconfirmed. invokeSuspend stores the resumed result,
 * sets the sign bit of label, and calls countUnconfirmed again with a null first argument and this
 * frame. That function can then tell a resumption from a fresh call, while the public fields are
 * left for it to fill.
 */
package app.ui3;

import H2.Continuation;
import J2.ContinuationImpl;
import app.ime.LanguageEngine;
import app.keyboard.util.AppUtils;
import java.util.Iterator;

public final class ResumableContinuation extends ContinuationImpl {
    public LanguageEngine L$0;
    public Iterator $entries;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppUtils.countUnconfirmed(null, this);
    }

    public ResumableContinuation(Continuation continuation) {
        super(continuation);
    }
}
