package control

import ime.session.ImeController

/**
 * Startup work, run once the session, clipboard store and settings listener are wired: the
 * keyboard's palette and session settings, and the engine of the current language.
 */
class StartupLoader(private val controller: ImeController) {
    suspend fun load() {
        controller.theme = controller.loadTheme()
        controller.applySessionSettings(controller.autoCorrectDisabled)
        controller.applyLanguage(controller.currentLanguage)
    }
}
