package cn.alsano.ime.keyboard.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One layer of the keyboard. */
@Serializable
data class LayerSpec(
    val rows: List<RowSpec>,
    /** Items shown in the strip above the keys. */
    @SerialName("strip_items") val stripItems: List<String> = emptyList(),
    /** Whether the layer uses auto-shift. */
    @SerialName("auto_shift") val autoShift: Boolean = false,
)
