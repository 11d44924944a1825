package ai.panel;

import android.media.AudioRecord;
import app.concurrent.WorkerThread;
import app.lang.LangUtils;
import ime.session.DispatchTask;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Captures microphone audio on a worker thread while recording is true. The flag is volatile so
 * the worker sees stopRecording's change.
 */
public final class AudioRecorder {
    public static final RecorderCompanion Companion = new RecorderCompanion();
    public volatile boolean recording;
    public WorkerThread recordThread;
    public final Function2 dataCallback;
    public final Function1 errorHandler;
    public final String minBufferError;
    public final String recordError;
    public final String tag;
    public final Function1 config;

    public AudioRecorder(Function2 dataCallback, Function1 errorHandler, String minBufferError, String recordError, String tag, Function1 config) {
        this.dataCallback = dataCallback;
        this.errorHandler = errorHandler;
        this.minBufferError = minBufferError;
        this.recordError = recordError;
        this.tag = tag;
        this.config = config;
    }

    public final void startRecording() {
        // Calling start again while recording does nothing.
        if (recording) {
            return;
        }
        // 16 kHz, mono, 16-bit PCM
        int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
        // Android reports errors from getMinBufferSize as negative values.
        if (minBufferSize <= 0) {
            this.errorHandler.invoke(this.minBufferError);
            return;
        }
        // The buffer is at least 5120 bytes, which is 160 ms at 16000 samples × 2 bytes per
        // second.
        int bufferSize = Math.max(minBufferSize, 5120);
        Object runCatching;
        try {
            // Source 6 is the voice recognition microphone source
            runCatching = new AudioRecord(6, 16000, 16, 2, bufferSize);
        } catch (Throwable e) {
            // A throwing constructor is turned into a failure and then treated like a null record.
            runCatching = LangUtils.createFailure(e);
        }
        AudioRecord record = (AudioRecord) (runCatching instanceof Result.Failure ? null : runCatching);
        // State 1 is AudioRecord.STATE_INITIALIZED; any other state cannot record.
        if (record != null && record.getState() == 1) {
            // Set before the thread starts so the worker loop sees recording as true from its
            // first check.
            this.recording = true;
            DispatchTask task = new DispatchTask(this, 1, record);
            WorkerThread thread = new WorkerThread(task);
            thread.setName("ime-asr-rec");
            thread.start();
            this.recordThread = thread;
            return;
        }
        if (record != null) {
            // Frees the native recorder before reporting an uninitialized one.
            record.release();
        }
        this.errorHandler.invoke(this.recordError);
    }

    public final void stopRecording() {
        try {
            // Cleared first so the worker loop can exit before the join.
            this.recording = false;
            Thread thread = this.recordThread;
            if (thread != null) {
                // Waits at most 500 ms, then drops the thread reference whether or not it has
                // finished.
                thread.join(500L);
            }
            this.recordThread = null;
        } catch (Throwable thrown) {
            // InterruptedException from join leaves here unchecked.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable without declaring it. The return type lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
