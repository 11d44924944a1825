/*
 * Describes one pack; installPack reuses its naming fields and version but recomputes the hash and
 * entry count.
 */
package app.galretix

data class GalreTixMeta(
    val id: String,
    val lang: String,
    val name: String,
    val category: String,
    val description: String,
    val version: Int,
    val entryCount: Int,
    val sha256: String,
    val size: Long,
)
