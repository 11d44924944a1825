/*
 * Refetches backups only for a logged-in user, and any fetch failure is caught and ignored.
 */
package app.ui3

import app.ime.LanguageEngine

internal class RefreshBackupsTask(
    private val viewModel: LanguageEngine,
) {
    suspend operator fun invoke() {
        if (!viewModel.backupService.userModel.isLoggedIn) return
        runCatching { viewModel.backupService.fetchBackups() }
    }
}
