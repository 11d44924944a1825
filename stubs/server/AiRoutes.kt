// Stands in for the API server's AI writing, translation, photo OCR and speech recognition (clients app.ai.WritingAssistJob,
// AiClient2.translate, OcrRequestJob, AsrSession): plain computations, no model.
package stubs.server

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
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

    /** What a prompt asks to work on: the lines after its first when it has more (an instruction, then the text), else all of it. */
    private fun material(prompt: String): String = prompt.substringAfter('\n', prompt)

    /**
     * [text] translated from [source] into [target] word by word with [GLOSSARY]; when no word is
     * known, the text comes back marked with the target's code, e.g. `(en) 早上`.
     */
    private fun translate(text: String, source: String, target: String): String {
        var out = text.trim()
        for ((zh, en) in GLOSSARY) {
            out = when {
                source == "zh" && target == "en" -> out.replace(zh, " $en ")
                source == "en" && target == "zh" -> out.replace(Regex("\\b$en\\b", RegexOption.IGNORE_CASE), zh)
                else -> out
            }
        }
        if (target == "en") out = out.replace('，', ',').replace('。', '.').replace('！', '!').replace('？', '?')
        out = out.replace(Regex(" *([,.!?，。！？]) *"), "$1 ").replace(Regex("\\s+"), " ").trim()
        return if (out == text.trim()) "($target) $out" else out
    }

    /**
     * The speech recogniser's socket: it hears the 16-bit samples of the audio frames, each
     * sample that is not silence (0) as the UTF-16 unit of its value, answers the text heard so
     * far after each frame that adds to it (status 1), and the whole text once the audio ends
     * (status 2).
     */
    private fun recogniser(): MockResponse = MockResponse().withWebSocketUpgrade(
        object : WebSocketListener() {
            private val audio = ByteArrayOutputStream()
            private var heard = ""

            override fun onMessage(webSocket: WebSocket, text: String) {
                val data = runCatching { JSONObject(text).getJSONObject("data") }.getOrNull()
                    ?: return run { webSocket.send(JSONObject().put("code", 400).put("message", "not an audio frame").toString()) }
                audio.write(Base64.getDecoder().decode(data.optString("audio")))
                val pcm = audio.toByteArray()
                val now = buildString {
                    for (i in 0 until pcm.size / 2) {
                        val sample = (pcm[2 * i].toInt() and 0xFF) or ((pcm[2 * i + 1].toInt() and 0xFF) shl 8)
                        if (sample != 0) append(sample.toChar())
                    }
                }
                if (data.optInt("status") == 2) {
                    webSocket.send(JSONObject().put("status", 2).put("text", now).toString())
                    webSocket.close(1000, "done")
                } else if (now != heard) {
                    heard = now
                    webSocket.send(JSONObject().put("status", 1).put("text", now).toString())
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = Unit
        },
    )

    val routes = listOf(
        Route("POST", "/api/v1/ai/writing") { call ->
            val body = call.json()
            val text = body?.optString("text").orEmpty()
            if (text.isBlank()) return@Route errorReply(400, "text is required")
            charge(call) { jsonReply(JSONObject().put("text", rewrite(body!!.optString("system"), material(text)))) }
        },
        Route("POST", "/api/v1/ai/translate") { call ->
            val body = call.json()
            val text = body?.optString("text").orEmpty()
            val target = body?.optString("target").orEmpty()
            if (text.isBlank() || target.isBlank()) return@Route errorReply(400, "text and target are required")
            charge(call) { jsonReply(JSONObject().put("text", translate(text, body!!.optString("source"), target))) }
        },
        // Each recognition session counts as one call.
        Route("GET", "/api/v1/ai/asr") { call -> charge(call) { recogniser() } },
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

        /** Chinese and English words the translation knows, written for the stand-in. */
        val GLOSSARY = listOf(
            "你好" to "hello", "世界" to "world", "早上好" to "good morning", "谢谢" to "thank you",
            "朋友" to "friend", "今天" to "today", "天气" to "weather", "很好" to "very good", "我们" to "we",
        )
    }
}
