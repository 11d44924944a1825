/*
 * Models a whole keyboard as named layers parsed from JSON, and refuses to construct when the
 * default layer name is not among the layer keys.
 */
package cn.alsano.ime.keyboard.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * 键盘的完整规格：语言、网格、默认层以及按层名索引的各层规格。
 *
 * 默认层必须存在于 [layers] 中。
 */
@Serializable
public data class KeyboardSpec(
    val language: String,
    val grid: Float,
    @SerialName("default_layer") val defaultLayer: String = "base",
    val layers: Map<String, LayerSpec>,
) {
    init {
        // Decoding also runs this check, so JSON without default_layer needs a "base" layer.
        require(layers.containsKey(defaultLayer)) { "defaultLayer $defaultLayer 不在 layers" }
    }

    /**
     * ignoreUnknownKeys lets spec files carry fields these classes don't declare.
     */
    public companion object {
        /** 共享的 Json 解析器 */
        public val json: Json = Json { ignoreUnknownKeys = true }
    }
}
