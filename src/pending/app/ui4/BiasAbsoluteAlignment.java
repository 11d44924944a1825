/*
 * Places content of a given size inside a larger space. A bias from -1 to 1 sets the horizontal
 * position, where -1 is the left edge. The content always sits at the top, and the layout
 * direction is ignored.
 */
package app.ui4;

public final class BiasAbsoluteAlignment implements d_2 {
    public final float horizontalBias;

    public BiasAbsoluteAlignment(float horizontalBias) {
        this.horizontalBias = horizontalBias;
    }

    // Offset inside the remaining space; the vertical bias is fixed at -1.
    @Override
    public final long a(long size, long space, P0.k_2 layoutDirection) {
        // Each long packs two 32-bit ints, and the high half is the horizontal one. Remaining
        // space is computed separately per axis.
        long remaining = C1.x_2.d((int) (space >> 32) - (int) (size >> 32), (int) (space & 0xFFFFFFFFL) - (int) (size & 0xFFFFFFFFL));
        float one = 1;
        // Example: bias 0, space width 300 and content width 100 give remaining 200, so x =
        // round(1 * 100) = 100. The vertical factor (1 + -1) is always 0.
        return B1.I_2.e(Math.round((this.horizontalBias + one) * ((int) (remaining >> 32) / 2.0f)),
                Math.round((one + -1.0f) * ((int) (remaining & 0xFFFFFFFFL) / 2.0f)));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BiasAbsoluteAlignment)) {
            return false;
        }
        BiasAbsoluteAlignment that = (BiasAbsoluteAlignment) other;
        float thatBias = that.horizontalBias;
        if (Float.compare(this.horizontalBias, thatBias) != 0) {
            return false;
        }
        // The fixed vertical bias always compares equal, so equality depends only on
        // horizontalBias.
        return Float.compare(-1.0f, -1.0f) == 0;
    }

    @Override
    public final int hashCode() {
        int hashCode = Float.hashCode(this.horizontalBias) * 31;
        return Float.hashCode(-1.0f) + hashCode;
    }

    @Override
    public final String toString() {
        return "BiasAbsoluteAlignment(horizontalBias=" + this.horizontalBias + ", verticalBias=-1.0)";
    }
}
