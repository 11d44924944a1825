/*
 * Holds the state of a suspended call to AppUiKt.forEachGraphemeChunk: the L$, J$ and I$ fields
 * keep its locals across suspension and label records where to resume.
 */
package ai.panel;

import app.ui.AppUiKt;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class SuspendState extends ContinuationImpl {
    public Function2 L$0;
    public List L$1;
    public long J$0;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sets the sign bit of label before re-entering forEachGraphemeChunk with this object, the
        // Kotlin coroutine convention that flags a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return AppUiKt.forEachGraphemeChunk(null, 0, false, null, this);
    }

    public SuspendState(Continuation $completion) {
        super($completion);
    }
}
