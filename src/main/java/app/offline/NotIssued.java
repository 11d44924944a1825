/*
 * Device licence UI state meaning no licence has been issued. It has one shared instance, and its
 * equality, hash and text depend only on the class.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class NotIssued extends DeviceLicenseUi {

    public static final NotIssued INSTANCE = new NotIssued();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof NotIssued) ? false : true;
    }

    public final int hashCode() {
        return 12834710;
    }

    public final String toString() {
        return "NotIssued";
    }
}
