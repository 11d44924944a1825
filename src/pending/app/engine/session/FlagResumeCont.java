/*
 * Holds the suspended state of EngineSync.sync, with slots for a string, a registry, a model file
 * spec, an AtomicLong and a boolean.
 */
package app.engine.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.concurrent.atomic.AtomicLong;

public final class FlagResumeCont extends ContinuationImpl {
    public Object L$0;
    public String L$1;
    public k3.a_2 L$2;
    public LexiconRegistry L$3;
    public ModelFileSpec L$4;
    public AtomicLong L$5;
    public boolean Z$0;
    public Object result;
    public int label;
    public final EngineSync this$0;

    public FlagResumeCont(EngineSync r, ContinuationImpl completion) {
        super(completion);
        this.this$0 = r;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        this.result = arg;
        this.label |= Integer.MIN_VALUE;
        // sync is re-entered with null and false as its first two arguments and this object last.
        return this.this$0.sync(null, false, this);
    }
}
