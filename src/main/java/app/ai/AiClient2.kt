package app.ai

import android.content.Context
import app.network.ApiClient
import app.network.ApiException
import org.json.JSONObject

/**
 * The cloud [AiClient]: the AI routes of the app's API server, with the signed-in session of
 * [api] and [token]. Refusals come back as [Err] with the server's code (401 sign in, 402 out of quota).
 */
class AiClient2(private val context: Context, private val api: ApiClient, private val token: () -> String?) : AiClient {
    /** POSTs [body] to [path]; Ok holds the reply's JSON object. */
    suspend fun postJson(path: String, body: JSONObject): AiResult =
        try {
            Ok(api.post(path, body))
        } catch (e: ApiException) {
            Err(e.message.orEmpty(), e.code)
        }

    /** [result], with [fallback] as its message when it is an Err without one. */
    fun withErrorMessage(result: AiResult, fallback: String): AiResult =
        if (result is Err && result.message.isBlank()) result.copy(message = fallback) else result

    fun getString(resId: Int): String = context.getString(resId)

    override suspend fun translate(text: String, source: String, target: String): AiResult {
        // The server takes upstream codes, as OCR does.
        val body = JSONObject().put("text", text)
            .put("source", LanguageRegistry.toInputCode(source))
            .put("target", LanguageRegistry.toInputCode(target))
        return when (val res = postJson("/api/v1/ai/translate", body)) {
            is Ok -> Ok((res.value as JSONObject).optString("text").trim())
            is Err -> res
        }
    }

    override suspend fun complete(system: String, user: String): AiResult = WritingAssistJob(system, user, this).run()

    override suspend fun decode(image: ByteArray, lang: String): AiResult = OcrRequestJob(lang, image, this).run()

    override fun startRequest(lang: String, listener: AsrListener): AsrEngine {
        val asrCode = LanguageRegistry.toInputCode(lang)
        // The socket shares the REST client's host: http(s) becomes ws(s).
        val base = api.buildRequest("/api/v1/ai/asr", false).build().url.toString()
        val url = base.replaceFirst("http", "ws") + "?lang=" + asrCode
        return AsrSession(api.client, url, token(), asrCode, context, listener)
    }
}
