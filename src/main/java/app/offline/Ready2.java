/*
 * Device licence UI state for readiness, with one shared instance and class-only equality. Its
 * text is "Ready", not the class name.
 */
package app.offline;

import app.license.ui.DeviceLicenseUi;

public final class Ready2 extends DeviceLicenseUi {

    public static final Ready2 INSTANCE = new Ready2();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof Ready2) ? false : true;
    }

    public final int hashCode() {
        return 1081421275;
    }

    public final String toString() {
        return "Ready";
    }
}
