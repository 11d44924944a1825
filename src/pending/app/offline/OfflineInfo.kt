package app.offline

/**
 * Immutable snapshot, changed through copy; the defaults describe nothing fetched yet, with empty
 * lists and zero counts and timestamps.
 */
data class OfflineInfo(
    val serverConfig: OfflineServerConfig? = null,
    val license: License? = null,
    val statusFetched: Boolean = false,
    val entitlement: Entitlement? = null,
    val packs: List<OfflineModelPack> = emptyList(),
    val payMethods: List<AvailablePaymentMethod> = emptyList(),
    val pendingOrders: Int = 0,
    val catalog: List<LlmModelInfo> = emptyList(),
    val manifest: LlmModelFileManifest? = null,
    val packagedModels: Set<String> = emptySet(),
    val unlockedModels: Set<String> = emptySet(),
    val deviceId: String? = null,
    val tokenExpiresAtMillis: Long = 0L,
    val lastHeartbeatAtMillis: Long = 0L,
    val quotaAvailableAt: String? = null,
    val resumableFileName: String? = null,
    val resumableBytes: Long = 0L,
)
