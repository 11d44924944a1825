/*
 * Sends an image and a language to the OCR endpoint and returns the recognized text normalized, or
 * passes the client's Err through unchanged.
 */
package app.ai

import android.util.Base64
import ime.ui.compose.ImeUiHelpers
import org.json.JSONObject

class OcrRequestJob(private val langCode: String, private val imageBytes: ByteArray, private val client: AiClient2) {
    suspend fun run(): AiResult {
        val upLang = LanguageRegistry.toInputCode(langCode)
        // NO_WRAP keeps the Base64 string free of line breaks inside the JSON field.
        val body = JSONObject().put("image", Base64.encodeToString(imageBytes, Base64.NO_WRAP)).put("lang", upLang)
        return when (val res = client.postJson("/api/v1/ai/ocr", body)) {
            is Ok -> {
                // optString yields an empty string when the response has no text field.
                val out = (res.value as JSONObject).optString("text")
                // "mw" is the upstream code for traditional Mongolian
                Ok(ImeUiHelpers.normalizeText(out, upLang == "mw"))
            }
            is Err -> res
        }
    }
}
