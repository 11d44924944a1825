package app.offline

import kotlinx.coroutines.flow.FlowCollector

/** Hears the settings: when offline AI goes from on to off, the local OCR state is cleared. */
internal class ManagerCollector(private val manager: OfflineSdkManager, private val index: Int) : FlowCollector<Unit> {
    private var enabled: Boolean? = null

    override suspend fun emit(value: Unit) {
        val now = manager.settings.offlineAiEnabled
        val was = enabled
        enabled = now
        if (was == true && !now) OfflineStateCollector(manager, index).emit("offline_ai_enabled")
    }
}
