/*
 * Installs one OCR model pack through an OfflineSdkManager. Access is checked before licenseLock,
 * again under it, and again after provisioning. The generation read from requester is compared
 * after provisioning, so a superseded request wipes its directory and throws. A pack already in
 * installedPacks and on disk only touches the refresher. Otherwise source availability, the device
 * id and the license are checked before provision2 writes the pack, and success records the key
 * and refreshes the installed list.
 */
package app.offline

import app.compose.ui.missingModels
import app.core.SupersededException
import app.ezn.LicenseUtils
import app.ocr.LicenseGate
import kotlinx.coroutines.sync.withLock

internal suspend fun modelInstall(
    manager: OfflineSdkManager,
    requestKey: OcrModelKey,
) {
    manager.run {
        // Pre-gate before taking the install lock.
        (checkAccess(requestKey.model) as? Blocked)?.let { denied ->
            throw LocalAiException(denied.reason)
        }
        // A null current generation means there is no live request, so the install is treated as
        // superseded.
        val generation = requester.current() ?: throw SupersededException(1)

        licenseLock.withLock {
            requester.begin(generation)
            // Re-gate under the lock: access may have changed during the wait.
            (checkAccess(requestKey.model) as? Blocked)?.let { denied ->
                throw LocalAiException(denied.reason)
            }
            // The in-memory set and storage must both agree, so a pack that is listed but gone
            // from disk is installed again.
            if (installedPacks.contains(requestKey) && storage.isInstalled(requestKey.sdkLang)) {
                // Already installed: only record activity.
                refresher.touch()
                return
            }
            if (!storage.isAvailable("ocr", requestKey.sdkLang)) {
                throw LocalAiException(ModelsMissing(requestKey.missingModels()))
            }
            val launchId = deviceId ?: ensureDeviceId()
            val license = LicenseUtils.checkLicense(appContext)
            if (license.code != 0) {
                // Code -6 is the expired case and -1 means there is no activation; any other
                // nonzero code is rejected with its message.
                if (license.code == -6) {
                    credentialValid = true
                    publishState()
                }
                throw LocalAiException(
                    when (license.code) {
                        -6 -> ExpiredError(IconView.CREDENTIAL)
                        -1 -> ActivationMissingError
                        else -> CredentialRejectedError(license.code, license.message)
                    },
                )
            }

            if (activeOps.incrementAndGet() > 0) pendingRefresh.value = true
            try {
                val targetDir = storage.installDir(requestKey.sdkLang)
                val result = LicenseGate.provision2(
                    appContext, storage.sourceFor("ocr", requestKey.sdkLang),
                    targetDir, launchId,
                )
                // Failed provisioning removes the partly written directory before throwing.
                if (!result.isSuccess) {
                    LicenseGate.wipeDirectory(targetDir)
                    throw IllegalStateException(result.message)
                }
                if (requester.current() != generation) {
                    LicenseGate.wipeDirectory(targetDir)
                    throw SupersededException(1)
                }
                // Re-gate: access may have lapsed during the download.
                (checkAccess(requestKey.model) as? Blocked)?.let { denied ->
                    LicenseGate.wipeDirectory(targetDir)
                    throw LocalAiException(denied.reason)
                }
                installedPacks.add(requestKey)
                refresher.touch()
                refreshInstalledPacks()
            } finally {
                // The last operation to finish clamps the counter at zero and clears
                // pendingRefresh.
                if (activeOps.decrementAndGet() <= 0) {
                    activeOps.set(0)
                    pendingRefresh.value = false
                }
            }
        }
    }

}
