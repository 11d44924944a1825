package app.license

import android.content.Context
import app.ezn.readLicenseFile
import app.ezn.verifyDeviceCertificate
import app.ezn.verifyInstalledLicense
import app.ocr.ProvisionResult

/** The licence checks that the offline state reader runs, in the order it runs them. */
object LicenseChecks {
    /** The installed licence file's text, null without one. */
    fun readLicense(context: Context): String? = readLicenseFile(context)

    /** The installed licence on this device: -1 without one, -6 once it ran out. */
    fun checkDevice(context: Context): ProvisionResult = verifyInstalledLicense(context)

    /** Whether [license] is this device's activation credential. */
    fun verify(license: String?, deviceKey: String): ProvisionResult = verifyDeviceCertificate(license, deviceKey)
}
