/*
 * Runs one queued Chinese query on an executor and resumes the waiting coroutine with either its
 * result or its failure. It first checks that the continuation, the request and the engine are
 * still live. Then, under the engine's stateLock, it takes a native snapshot and the job
 * generation, runs the block, and rejects the result if the generation moved. Whatever the
 * outcome, the request is removed from the engine's active set and closed, the outcome is logged
 * to the tracker, and the continuation is resumed once.
 */
package app.engine.session;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Job;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

public final class QueryTask implements Runnable {
    public final Function3<QueryHandle, NativeReleaseGuard, Long, ?> block;
    public final NativeReleaseGuard request;
    public final SessionEngine owner;
    public final CancellableContinuation<Object> continuation;
    /**
     * Optional trace id. When it is null, no executor-start record is written, and logOutcome
     * receives null.
     */
    public final Long traceId;
    public final Long queueTimeNs;

    @Override // java.lang.Runnable
    public final void run() {
        Object result = null;
        Throwable failure = null;
        Long traceId = this.traceId;
        if (traceId != null) {
            long executorStartNs = System.nanoTime();
            Map<String, JsonElement> fields = new LinkedHashMap<>();
            fields.put("executorStartedNs", JsonElementKt.JsonPrimitive(Long.valueOf(executorStartNs)));
            fields.put("outcome", JsonElementKt.JsonPrimitive("executing"));
            QueryTracker.INSTANCE.updateRecord(traceId, fields);
        }
        try {
            // A cancelled continuation or a released request short-circuits to the superseded
            // cancellation without touching native state.
            if (this.continuation.isActive() && !this.request.released) {
                if (this.owner.closed) {
                    throw new CancellationException("Engine closed");
                }
                QueryHandle snapshot;
                long generation;
                // The snapshot and the generation are read together under stateLock, so the block
                // sees a snapshot that matches the generation it is checked against. An inactive
                // current job counts as a model change.
                synchronized (this.owner.stateLock) {
                    Job currentJob = this.owner.currentJob;
                    if (currentJob != null && !currentJob.isActive()) {
                        throw new ModelChangedException();
                    }
                    snapshot = this.owner.nativeState.snapshot(null);
                    generation = this.owner.jobCounter.get();
                }
                Object raw;
                try {
                    raw = this.block.invoke(snapshot, this.request, generation);
                    // If jobCounter advanced while the block ran, the result belongs to an old
                    // model and is discarded through ModelChangedException.
                    if (generation != this.owner.jobCounter.get()) {
                        throw new ModelChangedException();
                    }
                    if (!this.continuation.isActive() || this.request.released) {
                        throw new CancellationException("Chinese query superseded");
                    }
                } catch (Throwable error) {
                    // On any failure the snapshot is closed before rethrowing. A close failure is
                    // attached as suppressed, so the original error is the one reported.
                    try {
                        snapshot.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                // On success the snapshot is closed outside the inner try. A close failure here is
                // caught below as the task's failure, and the computed result is dropped.
                snapshot.close();
                result = raw;
            } else {
                throw new CancellationException("Chinese query superseded");
            }
        } catch (Throwable error) {
            // Catching Throwable turns every error, including cancellation, into a failure
            // delivered through the continuation rather than one thrown out of the executor
            // thread.
            failure = error;
        }
        SessionEngine owner = this.owner;
        // The request leaves activeHandles under cancelLock before it is closed, so the set no
        // longer holds this task's request once close runs.
        synchronized (owner.cancelLock) {
            owner.activeHandles.remove(this.request);
        }
        this.request.close();
        // The outcome labels are success, model_changed, cancelled for any other
        // CancellationException, and failed. The order of the checks matters because
        // ModelChangedException is itself a CancellationException.
        QueryTracker.INSTANCE.logOutcome(this.traceId, failure == null ? "success" : failure instanceof ModelChangedException ? "model_changed" : failure instanceof CancellationException ? "cancelled" : "failed", failure != null ? failure.getClass().getSimpleName() : null, this.continuation.isActive());
        // resumeWith takes either the raw value or a Result failure box, so a failure is wrapped
        // with ResultKt.createFailure.
        this.continuation.resumeWith(failure == null ? result : ResultKt.createFailure(failure));
    }

    public QueryTask(Long traceId, SessionEngine owner, NativeReleaseGuard request, CancellableContinuation<Object> continuation, Long queueTimeNs, Function3<QueryHandle, NativeReleaseGuard, Long, ?> block) {
        this.traceId = traceId;
        this.owner = owner;
        this.request = request;
        this.continuation = continuation;
        this.queueTimeNs = queueTimeNs;
        this.block = block;
    }
}
