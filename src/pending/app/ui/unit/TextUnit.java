/*
 * Reads and prints text units packed into a long. The unit type sits in bits 32–39, and the float
 * value sits in the low 32 bits.
 */
package app.ui.unit;

import app.compose.ui.ComposeUiKt;

public final class TextUnit {

    /**
     * Indexed by the type bits: 0 is unspecified, 1 is sp and 2 is em. A raw type of 3 or more
     * makes typeOf throw an out-of-bounds error.
     */
    public static final TextUnitType[] UNIT_TYPES = {new TextUnitType(0L), new TextUnitType(4294967296L), new TextUnitType(8589934592L)};
    /**
     * A NaN value with type 0, which describe reports as "Unspecified".
     */
    public static final long UNSPECIFIED = ComposeUiKt.packColor(Float.NaN, 0L);
    public final long rawValue;

    public TextUnit(long j) {
        this.rawValue = j;
    }

    public static final boolean valuesEqual(long j, long other) {
        return j == other;
    }

    public static String describe(long j) {
        long jTypeOf = typeOf(j);
        return TextUnitType.matches(jTypeOf, 0L) ? "Unspecified" : TextUnitType.matches(jTypeOf, 4294967296L) ? valueOf(j) + ".sp" : TextUnitType.matches(jTypeOf, 8589934592L) ? valueOf(j) + ".em" : "Invalid";
    }

    // the unit type sits in the low byte of the upper word
    public static final long typeOf(long j) {
        return UNIT_TYPES[(int) ((j & 1095216660480L) >>> 32)].value;
    }

    public static final float valueOf(long j) {
        // Reinterprets the low 32 bits as float bits, so 16sp reads back as 16.0.
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    public final boolean equals(Object obj) {
        return (obj instanceof TextUnit) && this.rawValue == ((TextUnit) obj).rawValue;
    }

    public final int hashCode() {
        return Long.hashCode(this.rawValue);
    }

    public final String toString() {
        return describe(this.rawValue);
    }
}
