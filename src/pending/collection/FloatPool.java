/*
 * Provides EMPTY_FLOATS, a shared zero-length float array created once when the class initializes.
 */
package collection;

public abstract class FloatPool {
    public static final float[] EMPTY_FLOATS;

    static {
        // Builds the metadata table for the initial capacity and writes its sentinel byte
        long[] metadata = ScatterTables.EMPTY_GROUP;
        int initialCapacity = ScatterTables.capacityFor(0);
        int capacity = initialCapacity > 0 ? Math.max(7, ScatterTables.normalizeCapacity(initialCapacity)) : 0;
        if (capacity != 0) {
            metadata = new long[((capacity + 15) & (-8)) >> 3];
            collections.ArrayUtils.fill(metadata);
        }
        // The table holds (capacity + 15) & -8 bytes as longs, and every bit of the byte at
        // position capacity is then set; for capacity 7 that is 2 longs, with the top byte of the
        // first one set.
        int slot = capacity >> 3;
        int shift = (capacity & 7) << 3;
        long mask = 255L << shift;
        metadata[slot] = (metadata[slot] & ~mask) | mask;
        float[] values = new float[capacity];
        EMPTY_FLOATS = new float[0];
    }
}
