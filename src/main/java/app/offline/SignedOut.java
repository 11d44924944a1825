/*
 * Device licence UI state for a signed-out user, with one shared instance. Its equality, hash and
 * text depend only on the class.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class SignedOut extends DeviceLicenseUi {

    public static final SignedOut INSTANCE = new SignedOut();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof SignedOut) ? false : true;
    }

    public final int hashCode() {
        return 91790026;
    }

    public final String toString() {
        return "SignedOut";
    }
}
