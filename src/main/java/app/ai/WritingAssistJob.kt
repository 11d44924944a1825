/*
 * Posts a system prompt and user text to the writing endpoint and returns the trimmed reply text
 * or the Err.
 */
package app.ai

import org.json.JSONObject

class WritingAssistJob(private val system: String, private val text: String, private val client: AiClient2) {
    suspend fun run(): AiResult {
        val body = JSONObject().put("system", system).put("text", text)
        val result = when (val res = client.postJson("/api/v1/ai/writing", body)) {
            is Ok -> {
                val out = (res.value as JSONObject).optString("text")
                Ok(out.trim())
            }
            is Err -> res
        }
        // Both outcomes go through the client's withErrorMessage together with a string resource.
        return client.withErrorMessage(result, client.getString(2131427392))
    }
}
