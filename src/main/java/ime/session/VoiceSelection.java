/*
 * Immutable value holding a start/end range and a composing start/end range, all plain ints with
 * no ordering check between them. Two instances are equal only when all four fields match, and
 * hashCode and toString use the same four fields.
 */
package ime.session;

public final class VoiceSelection {
    public final int start;
    public final int end;
    public final int composingStart;
    public final int composingEnd;

    public VoiceSelection(int start, int end, int composingStart, int composingEnd) {
        this.start = start;
        this.end = end;
        this.composingStart = composingStart;
        this.composingEnd = composingEnd;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VoiceSelection)) {
            return false;
        }
        VoiceSelection candidate = (VoiceSelection) other;
        if (this.start != candidate.start) {
            return false;
        }
        if (this.end != candidate.end) {
            return false;
        }
        if (this.composingStart != candidate.composingStart) {
            return false;
        }
        return this.composingEnd == candidate.composingEnd;
    }

    public int hashCode() {
        // Folds the fields as ((start * 31 + end) * 31 + composingStart) * 31 + composingEnd; for
        // (1, 2, 3, 4) that is 33, then 1023, then 1026 * 31 = 31806, plus 4 gives 31810.
        int result = Integer.hashCode(this.start);
        int result2 = (result * 31 + Integer.hashCode(this.end)) * 31;
        int result3 = (result2 + Integer.hashCode(this.composingStart)) * 31;
        return Integer.hashCode(this.composingEnd) + result3;
    }

    public String toString() {
        return "VoiceSelection(start=" + this.start + ", end=" + this.end + ", composingStart=" + this.composingStart + ", composingEnd=" + this.composingEnd + ")";
    }
}
