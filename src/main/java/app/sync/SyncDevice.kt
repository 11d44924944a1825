/*
 * Describes one sync device, including whether it is current or revoked.
 */
package app.sync

data class SyncDevice(
    val deviceId: String,
    val platform: String,
    val name: String,
    val model: String,
    val lastSeenAt: String,
    val current: Boolean,
    val revoked: Boolean,
) {
    companion object
}
