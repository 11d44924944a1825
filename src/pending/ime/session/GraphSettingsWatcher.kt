package ime.session

internal class GraphSettingsWatcher(private val service: HanjaHandler) {
    /**
     * Collects dictionary updates in mode 0 and suspends for as long as the update flow runs.
     */
    suspend fun watch() {
        service.graph.dictLoader
            .updates
            .collect(SettingsApplier(service, 0))
    }
}
