package ai.panel;

import android.media.AudioRecord;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Captures microphone audio on a worker thread while recording is true. The flag is volatile so
 * the worker sees stopRecording's change.
 */
public final class AudioRecorder {
    public volatile boolean recording;
    public Thread recordThread;
    /** Takes each chunk (bytes, length); returning false stops the capture. */
    public final Function2<byte[], Integer, Boolean> dataCallback;
    public final Function1<String, ?> errorHandler;
    public final String minBufferError;
    public final String recordError;
    /** The message reported when reading fails while recording. */
    public final String tag;
    /** Takes the level of each chunk, 0..1. */
    public final Function1<Float, ?> config;

    public AudioRecorder(Function2<byte[], Integer, Boolean> dataCallback, Function1<String, ?> errorHandler, String minBufferError, String recordError, String tag, Function1<Float, ?> config) {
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
        AudioRecord record;
        try {
            // Source 6 is the voice recognition microphone source
            record = new AudioRecord(6, 16000, 16, 2, bufferSize);
        } catch (Throwable e) {
            // A throwing constructor is treated like a null record.
            record = null;
        }
        // State 1 is AudioRecord.STATE_INITIALIZED; any other state cannot record.
        if (record != null && record.getState() == 1) {
            // Set before the thread starts so the worker loop sees recording as true from its
            // first check.
            this.recording = true;
            AudioRecord capture = record;
            Thread thread = new Thread(() -> capture(capture));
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
     * The capture loop: reads 1280-byte chunks (640 16-bit samples) while recording, hands each to
     * dataCallback and its level to config, then stops and releases the record.
     */
    private void capture(AudioRecord audio) {
        byte[] buf = new byte[1280];
        // Any failure, including a recording that never starts, leaves the loop. The cleanup after
        // this block always runs.
        try {
            audio.startRecording();
            if (audio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start");
            }
            while (recording) {
                int offset = 0;
                // Fill the whole chunk unless read returns 0 or recording stops partway. A partial
                // chunk is still passed on.
                while (offset < 1280 && recording) {
                    int read = audio.read(buf, offset, 1280 - offset);
                    // An even count keeps each 16-bit sample whole, so none is split across reads.
                    if (read < 0 || read > 1280 - offset || read % 2 != 0) {
                        throw new IllegalStateException("AudioRecord.read=" + read);
                    }
                    if (read == 0) {
                        break;
                    }
                    offset += read;
                }
                // Nothing was read, so nothing is sent on or measured.
                if (offset <= 0) {
                    continue;
                }
                // If the data callback returns false, capture stops.
                if (!dataCallback.invoke(buf, offset)) {
                    break;
                }
                config.invoke(measureLevel(buf, offset));
            }
        } catch (Throwable e) {
            // An error is reported only if the loop failed while recording was still on. A failure
            // after a stop stays silent.
            if (recording) {
                errorHandler.invoke(tag);
            }
        }
        recording = false;
        // stop() can throw if the recorder never started, so it is guarded. release() still runs
        // either way.
        try {
            audio.stop();
        } catch (Throwable ignored) {
        }
        audio.release();
    }

    /** RMS of the 16-bit little-endian PCM chunk, mapped from -50..-10 dBFS to 0..1. */
    static float measureLevel(byte[] buf, int readSize) {
        int sampleCount = Math.min(readSize, 1280) / 2;
        if (sampleCount <= 0) return 0f;
        double sum = 0.0;
        for (int i = 0; i < sampleCount; i++) {
            int offset = i * 2;
            // Little-endian: the signed high byte gives the sign, and the low byte is masked to
            // stay unsigned.
            int sample = (buf[offset + 1] << 8) | (buf[offset] & 255);
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / sampleCount);
        if (rms < 1.0) return 0f;
        // Example: rms 1036 gives 20*log10(1036/32768), about -30 dBFS, which normalizes to
        // (-30+50)/40 = 0.5.
        double db = 20.0 * Math.log10(rms / 32768.0);
        float normalized = (float) ((db + 50.0) / 40.0);
        return Math.max(0f, Math.min(1f, normalized));
    }

    /**
     * Rethrows any Throwable without declaring it. The return type lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
