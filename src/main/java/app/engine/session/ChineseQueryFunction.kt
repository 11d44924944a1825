/*
 * Runs one Chinese analysis query against a native snapshot and turns the returned page into a
 * ChineseAnalysis. invoke packs the options into mode flags and borrows the snapshot handle only
 * for the native call. It then reads a four-value envelope from the page, checks each value and
 * binds every candidate to its row in that page.
 */
package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class ChineseQueryFunction(
    private val segments: List<String>,
    private val query: String,
    private val limit: Int,
    private val offset: Int,
    private val fuzzy: Boolean,
    private val partial: Boolean,
    private val correction: Boolean,
    private val pageLength: Int,
    private val minConsumed: Int,
    private val nineKey: Boolean = false,
    private val fuzzyRules: Int = 0,
) : (QueryHandle, NativeReleaseGuard, Long) -> ChineseAnalysis {
    override fun invoke(
        snapshot: QueryHandle,
        token: NativeReleaseGuard,
        modelGeneration: Long,
    ): ChineseAnalysis {
        // The segments reach the native call as one string, joined with the U+001F unit separator.
        val resources = segments.joinToString(UNIT_SEPARATOR)
        // Initialises the native loader object before the native calls below.
        NativeLibraryLoader
        // With fuzzy and nineKey set and fuzzyRules = 3, the flags are 1 or 8 or 768 = 777.
        val flags = (if (fuzzy) KEY_MODE_FUZZY else KEY_MODE_NONE) or
            (if (partial) KEY_MODE_PARTIAL else KEY_MODE_NONE) or
            (if (correction) KEY_MODE_CORRECTION else KEY_MODE_NONE) or
            (if (nineKey) KEY_MODE_NINE_KEY else KEY_MODE_NONE) or
            // The fuzzy rules ride above the mode bits, one bit per rule of the settings.
            (fuzzyRules shl 8)
        // The token handle is read under the token's own lock.
        val tokenHandle = synchronized(token) { token.handle }
        val pageHandle = snapshot.guard.use { queryHandle ->
            NativeOwnerBridge.INSTANCE.queryZhAnalyze(
                queryHandle,
                query,
                limit,
                offset,
                flags,
                resources,
                pageLength,
                minConsumed,
                tokenHandle,
            )
        }
        val page = PageHandle(pageHandle)
        // Checked after the native call, so a query whose token was released in the meantime
        // frees its page and throws CancellationException instead of returning results.
        if (token.released) {
            page.close()
            throw CancellationException("Chinese query superseded")
        }
        val envelope = page.handle.use(NativeOwnerBridge.INSTANCE::pageRead)
        // Index 0 holds the candidate JSON, 1 the syllable JSON, 2 the encoded composition and 3
        // the "0"/"1" more flag.
        check(envelope.size == 4) { "Chinese analysis contract requires four values" }
        val hasMore = when (envelope[3]) {
            "0" -> false
            "1" -> true
            else -> error("Invalid Chinese candidate exhaustion flag")
        }
        check(!envelope[0].isBlank() && !envelope[1].isBlank()) {
            "Missing Chinese analysis JSON"
        }
        val rawCandidates = SnapshotParser.parseArray(envelope[0], true)
        val syllablesJson = envelope[1]
        val syllables = if (syllablesJson.isNullOrEmpty()) {
            emptyList()
        } else {
            // Each syllable object needs the keys w, s, start and end. A missing key throws
            // NoSuchElementException from getValue.
            Json.parseToJsonElement(syllablesJson).jsonArray.map { element ->
                val fields = element.jsonObject
                ZhSyllable(
                    fields.getValue("w").jsonPrimitive.content,
                    fields.getValue("s").jsonPrimitive.double,
                    fields.getValue("start").jsonPrimitive.int,
                    fields.getValue("end").jsonPrimitive.int,
                )
            }
        }
        // The composition is validated against query, so a composition built for other keys fails
        // here.
        val composition = ChineseComposition.fromEncoded(envelope[2], normalizedInput = query)
        // With pageLength 10, ten rows with hasMore pass and seven rows with hasMore fail. Eleven
        // rows always fail.
        check(rawCandidates.size <= pageLength && (!hasMore || rawCandidates.size == pageLength)) {
            "Invalid Chinese candidate page length"
        }
        // PageKey(page, index) ties each candidate to its row in the native page, which the result
        // also keeps as nativePage.
        return ChineseAnalysis(
            candidates = rawCandidates.mapIndexed { index, raw ->
                raw.copy(nativeRow = PageKey(page, index))
            },
            syllables = syllables,
            composition = composition,
            hasMore = hasMore,
            modelGeneration = modelGeneration,
            diagnosticReceiptId = null,
            nativePage = page,
        )
    }

    internal companion object {
        private const val UNIT_SEPARATOR = "\u001f"
        /**
         * The modes are distinct bits below 256, which leaves bit 8 and up for fuzzyRules.
         */
        const val KEY_MODE_NONE = 0
        const val KEY_MODE_FUZZY = 1
        const val KEY_MODE_PARTIAL = 2
        const val KEY_MODE_CORRECTION = 4
        const val KEY_MODE_NINE_KEY = 8
    }
}
