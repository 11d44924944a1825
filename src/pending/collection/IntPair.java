/*
 * Wraps two ints packed into one long, which is compared and hashed as a whole.
 */
package collection;

public final class IntPair {
    public final long packed;

    /**
     * Puts high in the upper 32 bits and low in the lower 32, masking low so a negative value does
     * not sign-extend over high; pack(1, -1) gives 0x1FFFFFFFF.
     */
    public static long pack(int high, int low) {
        return (low & 4294967295L) | ((long) high << 32);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean isPair = obj instanceof IntPair;
        boolean result = false;
        if (isPair) {
            if (this.packed == ((IntPair) obj).packed) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packed);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("(");
        long value = this.packed;
        return support.Checks.appendClosing(builder.append((int) (value >> 32)).append(", "), (int) (value & 4294967295L), ')');
    }

    public IntPair(long packed) {
        this.packed = packed;
    }
}
