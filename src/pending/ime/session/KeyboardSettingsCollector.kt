/*
 * Collects the observed settings flow, handing each key to a SettingsApplier in setting-key mode.
 */
package ime.session

import app.ime.SettingsStore

internal class KeyboardSettingsCollector(private val service: HanjaHandler) {
    suspend fun collect() {
        SettingsStore.observeSettings(service.graph.settings)
            .collect(SettingsApplier(service, 1))
    }
}
