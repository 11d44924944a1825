package app.ui3

import android.content.Context
import app.ai.AiClient
import app.ai.AiResult

/** The translate screen's requests: a [TranslationKey] translated by [client]. */
class OcrRecognizeJob(val context: Context, private val client: AiClient) {
    suspend operator fun invoke(key: TranslationKey): AiResult = client.translate(key.text, key.from, key.to)
}
