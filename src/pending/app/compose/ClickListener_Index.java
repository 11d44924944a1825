package app.compose;

import platform.Density;

/**
 * Wraps base so that only the minimum width can grow; every other value comes straight from base.
 */
public final class ClickListener_Index implements Density {

    public final Density $base;

    public final float $minWidth;

    public final Density $delegate;

    public ClickListener_Index(Density base, float minWidth) {
        this.$base = base;
        this.$minWidth = minWidth;
        // The same object as base, kept as a separate field for the forwarded getters.
        this.$delegate = base;
    }

    @Override
    public final float getMinHeight() {
        return this.$delegate.getMinHeight();
    }

    @Override
    public final float getMinWidth() {
        // Example: base min 40 and minWidth 48 give 48; base min 56 gives 56.
        return Math.max(this.$base.getMinWidth(), this.$minWidth);
    }

    @Override
    public final float getMaxWidth() {
        return this.$delegate.getMaxWidth();
    }

    @Override
    public final float getMaxHeight() {
        return this.$delegate.getMaxHeight();
    }

    @Override
    public final long getMinIntrinsicHeight() {
        return this.$delegate.getMinIntrinsicHeight();
    }

    @Override
    public final long getMinIntrinsicWidth() {
        return this.$delegate.getMinIntrinsicWidth();
    }

    @Override
    public final long getMaxIntrinsicHeight() {
        return this.$delegate.getMaxIntrinsicHeight();
    }

    @Override
    public final long getMaxIntrinsicWidth() {
        return this.$delegate.getMaxIntrinsicWidth();
    }
}
