/*
 * Decodes an eight-long native summary, reads the snapshot only when its flag bit is set, and
 * always reads the error text.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

/** Reads a native owner result into an OwnerResult and frees the native result. */
public final class NativeResultReader {

    public static OwnerResult readNativeResult(long handle) {
        try {
            long[] numbers = NativeOwnerBridge.INSTANCE.resultSummary(handle);
            // Any other length throws, and the finally block still frees the handle.
            if (numbers.length != 8) {
                throw new IllegalStateException("Native owner result shape changed");
            }
            long flags = numbers[7];
            long sequence = numbers[0];
            // Flag bits: 1 revision, 2 memory only, 4 recovery required, 8 snapshot; flags 9
            // yields a revision and a snapshot.
            Long modelRevision = (flags & 1) != 0 ? numbers[1] : null;
            long acceptedRows = numbers[2];
            long skippedRows = numbers[3];
            // numbers[4] indexes the CommitState entries, so a value outside them throws from get.
            // The (int) casts keep only the low 32 bits.
            CommitState outcome = CommitState.getEntries().get((int) numbers[4]);
            int effect = (int) numbers[5];
            int errorCode = (int) numbers[6];
            // Flags 6, for example, give memoryOnly and recoveryRequired as true, with
            // modelRevision and snapshot null.
            boolean memoryOnly = (flags & 2) != 0;
            boolean recoveryRequired = (flags & 4) != 0;
            String snapshot = (flags & 8) != 0
                    ? NativeOwnerBridge.INSTANCE.resultSnapshot(handle)
                    : null;
            String detail = NativeOwnerBridge.INSTANCE.resultError(handle);
            return new OwnerResult(
                    sequence, modelRevision, acceptedRows,
                    skippedRows, outcome, effect, errorCode,
                    memoryOnly, recoveryRequired, snapshot, detail);
        } finally {
            // Freeing in finally covers every exit, so the handle must not be used after this call
            // returns or throws.
            NativeOwnerBridge.INSTANCE.resultFree(handle);
        }
    }
}
