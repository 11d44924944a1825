/*
 * Shared MathContext with 16 significant digits that rounds halves away from zero.
 */
package app.accessibility2;

import java.math.MathContext;
import java.math.RoundingMode;

public abstract class NumericDefaults {

public static final MathContext mathContext = new MathContext(16, RoundingMode.HALF_UP);

}
