/*
 * Emits by collecting the upstream flow into the given collector, wrapped in a CollectorAdapter.
 * Variant 0 wraps it in adapter mode 1, and every other variant uses mode 4. No work happens until
 * emit is called, and each emit starts a new collection of the upstream flow.
 */
package app.offline;

import app.adapter.CollectorAdapter;
import app.buffer.AsrListener;
import app.buffer.Collector;
import app.buffer.Flow;
import app.coroutines.Continuation;
import app.coroutines.intrinsics.CoroutineSingletons;

public final class FlowEmitter implements AsrListener {

    public final Flow upstream;
    public final int variant;

    public FlowEmitter(Flow flow, int i) {
        this.variant = i;
        this.upstream = flow;
    }

    @Override
    public final Object emit(Collector collector, Continuation continuation) {
        switch (this.variant) {
            case 0:
                Flow flow = this.upstream;
                Collector collectorConverterCollector = new CollectorAdapter(collector, 1);
                // The result of collect is passed on, so callers get COROUTINE_SUSPENDED only when it suspended.
                return flow.collect(collectorConverterCollector, continuation);
            // Every variant except 0, negative ones included, takes this branch.
            default:
                Flow flow2 = this.upstream;
                Collector collectorConverterCollector2 = new CollectorAdapter(collector, 4);
                return flow2.collect(collectorConverterCollector2, continuation);
        }
    }
}
