/*
 * Wraps two untyped JSON values, v and lang, for kotlinx serialization.
 */
package cn.alsano.ime.core.sync

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

class LexiconUpload {
    @Serializable
    data class Envelope(
        val v: JsonElement,
        val lang: JsonElement,
    )
}
