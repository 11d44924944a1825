/*
 * Device licence UI state for an unsupported device that carries a LicenseInfo reason. Two
 * instances are equal only when their reasons are the same reference.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;
import app.ocr.LicenseInfo;

public final class Unsupported extends DeviceLicenseUi {

    public final LicenseInfo reason;

    public Unsupported(LicenseInfo licenseInfo) {
        this.reason = licenseInfo;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Unsupported) && this.reason == ((Unsupported) obj).reason;
        }
        return true;
    }

    public final int hashCode() {
        // The hash follows the reason; a null reason throws here.
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Unsupported(reason=" + this.reason + ")";
    }
}
