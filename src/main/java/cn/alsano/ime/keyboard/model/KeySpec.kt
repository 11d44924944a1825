package cn.alsano.ime.keyboard.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 单个按键的规格。
 *
 * - [type] 按键类型，默认 char
 * - [text] char 类型下提交的字符，char 键必填
 * - [label] 显示文字（不填则用 text）
 * - [target] layer 类型下要切换到的层名，layer 键必填
 * - [width] 宽度比例，默认 1
 * - [longPress] 长按候选
 * - [letters] 按键上的字母提示
 */
@Serializable
public data class KeySpec(
    val type: KeyType = KeyType.CHAR,
    val text: String? = null,
    val label: String? = null,
    val target: String? = null,
    val width: Float = 1f,
    @SerialName("long_press") val longPress: List<String> = emptyList(),
    val hint: String? = null,
    val combining: Boolean = false,
    val letters: String? = null,
) {
    /**
     * Runs on construction, decoding included, so a bad key fails with IllegalArgumentException.
     */
    init {
        // An empty text counts as missing; other key types may omit text.
        require(type != KeyType.CHAR || !text.isNullOrEmpty()) { "char 键缺 text" }
        // Same rule for target: required only on layer keys.
        require(type != KeyType.LAYER || !target.isNullOrEmpty()) { "layer 键缺 target" }
    }

    /** 显示用文字（label 优先，回退 text，都没有则为空串） */
    public fun getDisplayLabel(): String = label ?: text ?: ""
}
