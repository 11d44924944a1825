package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

/** Reads a native owner result into an OwnerResult and frees the native result. */
public final class NativeResultReader {

    public static OwnerResult readNativeResult(long handle) {
        try {
            long[] numbers = NativeOwnerBridge.INSTANCE.resultSummary(handle);
            // The indices below assume exactly eight slots, so any other length fails fast.
            if (numbers.length != 8) {
                throw new IllegalStateException("Native owner result shape changed");
            }
            long flags = numbers[7];
            long revisionSequence = numbers[0];
            // Flag bits: 1 revision, 2 selection, 4 invalidated, 8 snapshot; flags 9 yields a
            // revision and a snapshot.
            Long documentRevision = (flags & 1) != 0 ? numbers[1] : null;
            long effectCount = numbers[2];
            long instructionCount = numbers[3];
            CommitState state = (CommitState) CommitState.entries.get((int) numbers[4]);
            int firstEffect = (int) numbers[5];
            int firstInstruction = (int) numbers[6];
            boolean selectionChanged = (flags & 2) != 0;
            boolean sessionInvalidated = (flags & 4) != 0;
            String snapshot = (flags & 8) != 0
                    ? NativeOwnerBridge.INSTANCE.resultSnapshot(handle)
                    : null;
            String error = NativeOwnerBridge.INSTANCE.resultError(handle);
            return new OwnerResult(
                    revisionSequence, documentRevision, effectCount,
                    instructionCount, state, firstEffect, firstInstruction,
                    selectionChanged, sessionInvalidated, snapshot, error);
        } finally {
            // Runs even when reading throws; the handle is freed and must not be used after this
            // call.
            NativeOwnerBridge.INSTANCE.resultFree(handle);
        }
    }
}
