/*
 * A DeviceLicenseUi state with no fields. Every Downloading equals every other one. Its hash and
 * text are fixed to InstallState.UNPACKING, with progress always shown as null.
 */
package app.offline

import app.license.ui.DeviceLicenseUi

internal class Downloading : DeviceLicenseUi() {
    override fun hashCode(): Int {
        return InstallState.UNPACKING.hashCode() * 31
    }

    override fun equals(other: Any?): Boolean {
        return other is Downloading
    }

    override fun toString(): String {
        return "Downloading(phase=${InstallState.UNPACKING}, progress=null)"
    }
}
