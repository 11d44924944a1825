/*
 * Value type for an integer start and end pair, with equality, hashing and a readable string that
 * all depend on both fields.
 */
package app.compose;

public final class VerticalTextColumn {
    public final int end;
    public final int start;

    public VerticalTextColumn(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerticalTextColumn)) {
            return false;
        }
        VerticalTextColumn verticalTextColumn = (VerticalTextColumn) obj;
        return this.start == verticalTextColumn.start && this.end == verticalTextColumn.end;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so start=2, end=5 hashes to 2*31+5 = 67, while
        // start=5, end=2 gives 5*31+2 = 157, so the order of the pair matters.
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override
    public final String toString() {
        return "VerticalTextColumn(start=" + this.start + ", end=" + this.end + ')';
    }
}
