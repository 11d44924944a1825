package app.ai

/**
 * The AI server as the keyboard and the settings app use it: translation, writing (a system and a
 * user prompt), OCR of an image and a streaming speech recognition session.
 */
interface AiClient {
    /** [text] translated from [source] into [target] (app language codes); Ok holds the text. */
    suspend fun translate(text: String, source: String, target: String): AiResult

    /** The model's reply to [system] and [user]; Ok holds the text. */
    suspend fun complete(system: String, user: String): AiResult

    /** The text in [image] (JPEG or PNG bytes), read as language [lang]; Ok holds the text. */
    suspend fun decode(image: ByteArray, lang: String): AiResult

    /** Opens a recognition session for language [lang]; results and the end go to [listener]. */
    fun startRequest(lang: String, listener: AsrListener): AsrEngine
}
