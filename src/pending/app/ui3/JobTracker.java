package app.ui3;

import util.list.c_2;
import coroutine.m0_2;

public final class JobTracker {
    public long generation;
    public final c_2 scope;
    public m0_2 job;
    public final OcrRecognizeJob dispatcher;

    public JobTracker(final c_2 scope, final OcrRecognizeJob dispatcher) {
        this.scope = scope;
        this.dispatcher = dispatcher;
    }

    // Bumps the generation so stale results are ignored, then cancels the running job.
    public final void cancel() {
        // The generation rises even when no job is running. Because job is cleared, a second
        // cancel only bumps the generation again.
        this.generation += 1L;
        if (this.job != null) {
            this.job.a(null);
        }
        this.job = null;
    }
}
