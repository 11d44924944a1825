/*
 * Holds the int constant ZERO, set to 0 when the class initializes.
 */
package app.ezn;

import app.config.ColorValues;

public abstract class DefaultConstants {
    public static final int ZERO;

    static {
        ZERO = 0;
        int mode = ColorValues.DEFAULT_MODE;
    }
}
