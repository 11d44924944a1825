/*
 * Serializable record of lang, version and builtAt, whose serialized key is built_at.
 */
package cn.alsano.ime.engine

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class PackMeta(
    val lang: String,
    val version: String,
    @SerialName("built_at") val builtAt: Long,
)
