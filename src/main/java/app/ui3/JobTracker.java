package app.ui3;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class JobTracker {
    public long generation;
    public final CoroutineScope scope;
    public Job job;
    public final OcrRecognizeJob dispatcher;

    public JobTracker(final CoroutineScope scope, final OcrRecognizeJob dispatcher) {
        this.scope = scope;
        this.dispatcher = dispatcher;
    }

    // Bumps the generation so stale results are ignored, then cancels the running job.
    public final void cancel() {
        // The generation rises even when no job is running. Because job is cleared, a second
        // cancel only bumps the generation again.
        this.generation += 1L;
        if (this.job != null) {
            this.job.cancel(null);
        }
        this.job = null;
    }
}
