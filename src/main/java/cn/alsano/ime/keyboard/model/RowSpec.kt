package cn.alsano.ime.keyboard.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of keys in a layer. */
@Serializable
data class RowSpec(
    val keys: List<KeySpec>,
    val inset: Float = 0f,
    val height: Float = 1f,
    @SerialName("compact_optional") val compactOptional: Boolean = false,
)
