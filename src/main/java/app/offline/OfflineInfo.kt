/*
 * An immutable snapshot of offline state: server config, license, entitlement, packs, catalog,
 * manifest, model sets, device and timing values. Every field has a default, so OfflineInfo() is
 * the empty state and changes go through copy. Unset millis, byte and order counts are 0.
 */
package app.offline

data class OfflineInfo(
    val serverConfig: OfflineServerConfig? = null,
    val license: OfflineLicense? = null,
    val statusFetched: Boolean = false,
    val entitlement: Entitlement? = null,
    val packs: List<OfflinePack> = emptyList(),
    val payMethods: List<String> = emptyList(),
    val pendingOrders: Int = 0,
    val catalog: List<CatalogEntry> = emptyList(),
    val manifest: OfflineManifest? = null,
    val packagedModels: Set<String> = emptySet(),
    val unlockedModels: Set<String> = emptySet(),
    val deviceId: String? = null,
    val tokenExpiresAtMillis: Long = 0L,
    val lastHeartbeatAtMillis: Long = 0L,
    val quotaAvailableAt: String? = null,
    val resumableFileName: String? = null,
    val resumableBytes: Long = 0L,
)
