/*
 * Immutable pair of int offsets, start and end, with value equality: two selections are equal only
 * when both offsets match, and hashCode and toString are built from the same two fields.
 */
package ime.session;

public final class TranslationSelection {
    public final int start;
    public final int end;

    public TranslationSelection(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TranslationSelection)) {
            return false;
        }
        TranslationSelection candidate = (TranslationSelection) other;
        if (this.start != candidate.start) {
            return false;
        }
        return this.end == candidate.end;
    }

    public int hashCode() {
        // Combines the offsets as 31 * start + end; for example (2, 5) gives 62 + 5 = 67.
        int result = Integer.hashCode(this.start);
        return Integer.hashCode(this.end) + (result * 31);
    }

    public String toString() {
        return "TranslationSelection(start=" + this.start + ", end=" + this.end + ")";
    }
}
