/*
 * Serializable request and plan shapes for inline mixed-language input: a Request holds keys,
 * layout, words and two flags, and a Plan holds typed rows plus integer indices under remove.
 */
package cn.alsano.ime.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.engine.session.LanguageType

class ZhInlineMix {

    @Serializable
    data class Request(
        val keys: String,
        val layout: Int,
        val words: List<String>,
        @SerialName("zh_mixed_english")
        val english: Boolean,
        @SerialName("emoji_suggest")
        val emoji: Boolean,
    )

    @Serializable
    data class Row(val text: String, val kind: LanguageType, val index: Int)

    @Serializable
    data class Plan(val rows: List<Row>, val remove: List<Int>)
}
