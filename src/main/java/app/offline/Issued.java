/*
 * Device licence UI state meaning a licence has been issued. It has one shared instance, and its
 * equality, hash and text depend only on the class.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class Issued extends DeviceLicenseUi {

    public static final Issued INSTANCE = new Issued();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof Issued) ? false : true;
    }

    public final int hashCode() {
        return -1079859853;
    }

    public final String toString() {
        return "Issued";
    }
}
