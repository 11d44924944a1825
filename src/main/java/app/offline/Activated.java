/*
 * Device licence UI state meaning the device is activated. It has one shared instance, and its
 * equality, hash and text depend only on the class.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class Activated extends DeviceLicenseUi {

    public static final Activated INSTANCE = new Activated();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof Activated) ? false : true;
    }

    public final int hashCode() {
        return -780582391;
    }

    public final String toString() {
        return "Activated";
    }
}
