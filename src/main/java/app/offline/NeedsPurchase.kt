/*
 * A DeviceLicenseUi state carrying a reason string; data class equality compares that reason.
 */
package app.offline

import app.license.ui.DeviceLicenseUi

internal data class NeedsPurchase(
    val reason: String,
) : DeviceLicenseUi()
