/*
 * Holds a mode and a text, then forwards both unchanged to AiClient.fetch.
 */
package ai.panel

import app.ai.AiClient
import app.ai.CandidateItem

class RemoteFetchContinuation(
    private val mode: String,
    private val text: String
) {
    suspend fun fetch(
        client: AiClient
    ): CandidateItem =
        client.fetch(mode, text)
}
