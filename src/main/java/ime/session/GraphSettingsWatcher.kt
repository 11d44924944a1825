package ime.session

import kotlinx.coroutines.launch

internal class GraphSettingsWatcher(private val service: ImeController) {
    /**
     * Collects dictionary updates and suspends for as long as the update flow runs. Only updates
     * for the current language matter, and only while candidates are active or there is no
     * manifest.
     */
    suspend fun watch() {
        service.graph.dictLoader
            .eventChannel
            .collect { key ->
                if (key == service.currentLanguage.code &&
                    (service.activeEngine != null || !service.hasManifest)
                ) {
                    // The reset happens only when the looked-up dictionary differs from the active
                    // one, so an unchanged update leaves pending input alone.
                    if (service.graph.dictLoader.getReadyDictionary(key) != service.activeEngine) {
                        // The session and the views belong to the main thread.
                        service.scope.launch { service.resetPendingInput(false) }
                    }
                }
            }
    }
}
