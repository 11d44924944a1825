// Stands in for the API server's AI writing and photo OCR (clients app.ai.WritingAssistJob, OcrRequestJob): plain computations, no model.
package stubs.server

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject

class AiRoutes {
    /** account → AI calls made; a free account has [FREE_CALLS], then 402. */
    private val used = HashMap<String, Int>()

    /** The AI calls [account] has made. */
    fun used(account: String): Int = used[account] ?: 0

    private fun charge(call: Call, reply: () -> MockResponse): MockResponse {
        val n = used[call.account] ?: 0
        if (n >= FREE_CALLS) return errorReply(402, "AI quota exhausted")
        used[call.account] = n + 1
        return reply()
    }

    /** The text tidied (spaces collapsed), then cut to its first sentence or upper-cased when [system] asks for it. */
    private fun rewrite(system: String, text: String): String {
        val tidy = text.trim().replace(Regex("\\s+"), " ")
        val asks = { words: List<String> -> words.any { system.contains(it, ignoreCase = true) } }
        return when {
            asks(listOf("short", "concise", "summar", "精简", "缩写", "总结")) -> tidy.split(Regex("(?<=[.!?。！？])\\s*")).first()
            asks(listOf("upper", "大写")) -> tidy.uppercase()
            else -> tidy
        }
    }

    val routes = listOf(
        Route("POST", "/api/v1/ai/writing") { call ->
            val body = call.json()
            val text = body?.optString("text").orEmpty()
            if (text.isBlank()) return@Route errorReply(400, "text is required")
            charge(call) { jsonReply(JSONObject().put("text", rewrite(body!!.optString("system"), text))) }
        },
        Route("POST", "/api/v1/ai/ocr") { call ->
            val body = call.json()
            val bytes = runCatching { Base64.getDecoder().decode(body?.optString("image").orEmpty()) }.getOrNull()
            val image = bytes?.let { runCatching { ImageIO.read(ByteArrayInputStream(it)) }.getOrNull() }
                ?: return@Route errorReply(422, "the image could not be decoded")
            val lang = body!!.optString("lang")
            charge(call) { jsonReply(JSONObject().put("text", "${image.width}x${image.height} image, ${bytes.size} bytes, lang $lang")) }
        },
    )

    companion object {
        const val FREE_CALLS = 20
    }
}
