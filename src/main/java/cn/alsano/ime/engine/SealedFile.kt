/*
 * Serializable record of one file's name, size and sha256 text.
 */
package cn.alsano.ime.engine

import kotlinx.serialization.Serializable

@Serializable
data class SealedFile(
    val name: String,
    val size: Long,
    val sha256: String,
)
