/*
 * Repeats PackMeta's fields under the same serialized names, adding a list of SealedFile entries.
 */
package cn.alsano.ime.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnsealResult(
    val lang: String,
    val version: String,
    @SerialName("built_at") val builtAt: Long,
    val files: List<SealedFile>,
)
