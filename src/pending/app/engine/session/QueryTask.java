package app.engine.session;

import java.util.concurrent.CancellationException;

import collections.CollectionUtils;
import core.AutoCorrection;
import core.Results;
import coroutine.ModelJob;
import coroutine.PendingContinuation;
import functions.ItemContentFunction;
import ime.ui.compose.ImeUiHelpers;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;
import app.translate.ui.TranslateScreens;

/**
 * Runs one native query on an executor thread and always resumes the continuation exactly once,
 * with either the result or a failure.
 */
public final class QueryTask implements Runnable {
    public final ItemContentFunction block;
    public final NativeReleaseGuard request;
    public final SessionEngine owner;
    public final PendingContinuation continuation;
    public final Long traceId;
    public final Long queueTimeNs;

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        Object lock = QueryTracker.lock;
        Long traceId = this.traceId;
        if (traceId != null) {
            long executorStartNs = System.nanoTime();
            JsonPrimitive startedAt = JsonElementKt.JsonPrimitive(Long.valueOf(executorStartNs));
            QueryTracker.updateRecord(traceId, CollectionUtils.mapOf(new AutoCorrection[]{new AutoCorrection("executorStartedNs", startedAt), new AutoCorrection("outcome", JsonElementKt.JsonPrimitive("executing"))}));
        }
        try {
            // A query that was superseded or released before it started is failed as cancelled,
            // and the block is never run.
            if (this.continuation.isActive() && !this.request.released) {
                if (this.owner.closed) {
                    throw new CancellationException("Engine closed");
                }
                EngineSnapshot snapshot;
                long generation;
                // The job check, the snapshot and the generation are read together under
                // stateLock, so they describe the same model.
                synchronized (this.owner.stateLock) {
                    ModelJob currentJob = this.owner.currentJob;
                    if (currentJob != null && !currentJob.isActive()) {
                        throw new ModelChangedException();
                    }
                    snapshot = this.owner.nativeState.snapshot(this.queueTimeNs);
                    Number counter = this.owner.jobCounter.get();
                    generation = counter.longValue();
                }
                Object raw;
                try {
                    // The block runs outside stateLock. A model change during the block is
                    // detected afterwards by comparing generations.
                    raw = this.block.invoke(snapshot, this.request, snapshot.handle);
                    if (generation != this.owner.jobCounter.get()) {
                        throw new ModelChangedException();
                    }
                    if (!this.continuation.isActive() || this.request.released) {
                        throw new CancellationException("Chinese query superseded");
                    }
                } catch (Throwable error) {
                    try {
                        throw error;
                    } catch (Throwable cleanupError) {
                        // On failure the snapshot is closed and any close error is attached to the
                        // original error, which is then rethrown.
                        ImeUiHelpers.closeWithSuppressed(snapshot, error);
                        throw cleanupError;
                    }
                }
                snapshot.close();
                result = raw;
            } else {
                throw new CancellationException("Chinese query superseded");
            }
        } catch (Throwable error) {
            // Any throwable, cancellation included, becomes a failure result rather than escaping
            // run().
            result = TranslateScreens.toFailure(error);
        }
        SessionEngine owner = this.owner;
        // Cleanup runs on every path. The request leaves activeHandles under cancelLock and is
        // then closed.
        synchronized (owner.cancelLock) {
            owner.activeHandles.remove(this.request);
        }
        this.request.close();
        Throwable exceptionOrNull = Results.exceptionOrNull(result);
        Object lock2 = QueryTracker.lock;
        // ModelChangedException is checked first because it is also a CancellationException.
        QueryTracker.logOutcome(this.traceId, exceptionOrNull == null ? "success" : exceptionOrNull instanceof ModelChangedException ? "model_changed" : exceptionOrNull instanceof CancellationException ? "cancelled" : "failed", exceptionOrNull != null ? exceptionOrNull.getClass().getSimpleName() : null, this.continuation.isActive());
        // Resumed last, after cleanup and logging.
        this.continuation.resumeWith(result);
    }

    public QueryTask(Long traceId, SessionEngine owner, NativeReleaseGuard request, PendingContinuation continuation, Long queueTimeNs, ItemContentFunction block) {
        this.traceId = traceId;
        this.owner = owner;
        this.request = request;
        this.continuation = continuation;
        this.queueTimeNs = queueTimeNs;
        this.block = block;
    }
}
