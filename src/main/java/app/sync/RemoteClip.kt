/*
 * Holds one clip's id, source device id, text and creation time text.
 */
package app.sync

data class RemoteClip(
    val id: Long,
    val deviceId: String,
    val content: String,
    val createdAt: String,
) {
    companion object
}
