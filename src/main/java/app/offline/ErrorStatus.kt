/*
 * A DeviceLicenseUi state holding an error message, an optional code and the earlier state in
 * previous. toString prints it as Error(...).
 */
package app.offline

import app.license.ui.DeviceLicenseUi

internal data class ErrorStatus(
    val message: String,
    val code: String?,
    val previous: DeviceLicenseUi,
) : DeviceLicenseUi() {
    override fun toString(): String {
        return "Error(message=$message, code=$code, previous=$previous)"
    }
}
