/*
 * Device licence UI state for an expired licence that carries the reason value. Two instances are
 * equal only when their reasons are the same reference.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class Expired extends DeviceLicenseUi {

    public final IconView reason;

    public Expired(IconView iconView) {
        this.reason = iconView;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Expired) && this.reason == ((Expired) obj).reason;
        }
        return true;
    }

    public final int hashCode() {
        // The hash follows the reason; a null reason throws here.
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Expired(reason=" + this.reason + ")";
    }
}
