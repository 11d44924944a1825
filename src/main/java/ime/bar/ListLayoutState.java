/*
 * Tracks scroll position over a list of CandidateSpans. scrollTo sanitizes a requested offset, and
 * resolveScroll clamps it to the content and can report how many items an overscroll past the end
 * would need.
 */
package ime.bar;

import java.util.Collections;
import java.util.List;

public final class ListLayoutState {
    public List<CandidateSpan> items = Collections.emptyList();
    public float averageItemSize;
    public float clampedOffset;
    public float scrollOffset;
    public float scrollRange;
    public float viewportSize;

    /**
     * Clamps scrollOffset into [0, scrollRange + lastEnd - viewportSize] and records the result in
     * clampedOffset. Without overscroll the clamped value is also written back to scrollOffset;
     * with overscroll, scrollOffset keeps the raw value.
     */
    public final ScrollResult resolveScroll(boolean allowOverscroll) {
        float viewport = this.viewportSize;
        Integer extraItems = null;
        if (!(viewport <= 0.0f) && !this.items.isEmpty()) {
            float lastEnd = this.items.get(this.items.size() - 1).getEnd();
            float maxOffset = Math.max(0.0f, (this.scrollRange + lastEnd) - this.viewportSize);
            float clamped = Math.min(Math.max(this.scrollOffset, 0.0f), maxOffset);
            this.clampedOffset = clamped;
            if (!allowOverscroll) {
                this.scrollOffset = clamped;
                return new ScrollResult(clamped, null);
            }
            // Distance scrolled past the last item, turned into a count of further items
            double overflow = ((double) this.scrollOffset + this.viewportSize) - lastEnd;
            // Example: viewport 100, last end 300 and offset 250 give overflow 50. With
            // averageItemSize 20 that is 2.5 items, rounded up to 3, so extraItems is size + 3. An
            // averageItemSize of 0 makes the quotient infinite, and addExact then throws for any
            // non-empty list.
            if (overflow > 0.0d) {
                int size = this.items.size();
                double itemCount = overflow / this.averageItemSize;
                extraItems = Math.addExact(size, toItemCount(itemCount));
            }
            return new ScrollResult(this.clampedOffset, extraItems);
        }
        // A zero or negative viewport, or no items, resets to offset 0 with no extra items.
        this.clampedOffset = 0.0f;
        if (!allowOverscroll) {
            this.scrollOffset = 0.0f;
        }
        return new ScrollResult(0.0f, null);
    }

    /**
     * NaN and infinite offsets are rejected; negative ones become 0 before resolving.
     */
    public final ScrollResult scrollTo(float offset, boolean allowOverscroll) {
        if (Float.isInfinite(offset) || Float.isNaN(offset)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.scrollOffset = Math.max(0.0f, offset);
        return resolveScroll(allowOverscroll);
    }

    /** Whole items needed to cover [itemCount] item widths; a started item counts. */
    public static int toItemCount(double itemCount) {
        return (int) Math.ceil(itemCount);
    }

    /** Items a viewport [itemCount] item widths wide shows, a partly shown one included. */
    public static int visibleCount(double itemCount) {
        return (int) Math.ceil(itemCount);
    }
}
