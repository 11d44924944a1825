package app.engine.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Kind of a row in a Chinese inline-mix plan. */
@Serializable
enum class LanguageType {
    @SerialName("english") ENGLISH,
    @SerialName("emoji") EMOJI,
}
