/*
 * Decodes the byte array at an index with the language code, reusing an Ok already cached at that
 * index.
 */
package ime.session

import ai.panel.CandidateState
import app.ai.AiClient
import app.ai.CandidateItem
import app.ai.Ok
import app.ime.Language

/** 成功的结果以 [Ok] 缓存并复用；其他结果每次都重新解码。 */
internal class DecodeCandidateJob(
    private val candidateCache: CandidateState,
    private val decoder: AiClient,
    private val byteArrays: List<ByteArray>,
    private val context: Language,
) : suspend (Int) -> CandidateItem {
    override suspend fun invoke(index: Int): CandidateItem {
        val item = candidateCache.candidates[index] as? Ok<*> ?: byteArrays[index].let {
            decoder.decode(it, context.code)
        }
        // Every result, including an error, is written back into the slot, but only an Ok is
        // reused on the next call.
        candidateCache.candidates[index] = item
        return item
    }
}
