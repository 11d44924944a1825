package cn.alsano.ime.keyboard.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Kind of a key in a layout JSON (`"type"`); the serial names are the JSON values. */
@Serializable
enum class KeyType {
    @SerialName("char") CHAR,
    @SerialName("shift") SHIFT,
    @SerialName("backspace") BACKSPACE,
    @SerialName("space") SPACE,
    @SerialName("suffixes") SUFFIXES,
    @SerialName("enter") ENTER,
    @SerialName("layer") LAYER,
    @SerialName("globe") GLOBE,
    @SerialName("stack") STACK,
    @SerialName("emoji") EMOJI,
    @SerialName("strip") STRIP,
    @SerialName("reset_composing") RESET_COMPOSING,
    @SerialName("symbols") SYMBOLS,
    @SerialName("voice") VOICE,
}
