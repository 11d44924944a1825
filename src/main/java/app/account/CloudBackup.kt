/*
 * One backup entry from the server list, built by fetchBackupList.
 */
package app.account

data class CloudBackup(
    val lang: String,
    val sizeBytes: Long,
    val sha256: String,
    val deviceId: String,
    val createdAt: String,
)
