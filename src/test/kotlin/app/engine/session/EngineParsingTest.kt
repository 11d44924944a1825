/*
 * Checks the strict parsers behind engine results: SnapshotParser for candidate JSON arrays,
 * ChineseComposition.fromEncoded for the encoded composition, and PredictionBounds for bounds,
 * intervals and whole predictions. Each test pairs inputs that are accepted and checked field by
 * field with inputs that must throw.
 */
package app.engine.session

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EngineParsingTest {
    /**
     * Hex-encodes the UTF-8 bytes of text with two lowercase digits per byte, the form the tests
     * use for the key fields of an encoded composition.
     */
    private fun hex(text: String) = text.toByteArray().joinToString("") { "%02x".format(it) }

    @Test
    fun parsesEngineCandidateArraysStrictly() {
        // The first row sets every field: w becomes the word, s the score, n the consumed count,
        // and t is split into tokens at U+001F. The second row has only w and s, with the score
        // written as 2e0.
        val rows = SnapshotParser.parseArray(
            """[{"w":"hello","s":-1.5,"n":3,"p":"he","t":"he\u001fllo"}, {"w":"help","s":2e0}]""",
            false,
        )
        assertEquals(listOf("hello", "help"), rows.map { it.word })
        assertEquals(-1.5, rows[0].score, 0.0)
        assertEquals(3, rows[0].consumed)
        assertEquals(listOf("he", "llo"), rows[0].tokens)
        // A row without n reads as consumed -1, and a row without source as a null origin.
        assertEquals(-1, rows[1].consumed)
        assertNull(rows[1].origin)
        // When the second argument is true, the source field becomes the origin, and "overlay"
        // maps to CandidateSource.OVERLAY.
        assertEquals(CandidateSource.OVERLAY, SnapshotParser.parseArray("""[{"w":"你","s":1,"source":"overlay"}]""", true)[0].origin)
        // Empty input yields no rows rather than an error.
        assertTrue(SnapshotParser.parseArray("", false).isEmpty())
        // repeated key, missing source in lexicon mode, fractional n, trailing content
        for (bad in listOf("""[{"w":"a","w":"b","s":1}]""", """[{"w":"a","s":1}] x""", """[{"w":"a","s":1,"n":2.5}]""")) {
            assertThrows(bad, IllegalArgumentException::class.java) { SnapshotParser.parseArray(bad, false) }
        }
        assertThrows(IllegalArgumentException::class.java) { SnapshotParser.parseArray("""[{"w":"a","s":1}]""", true) }
    }

    @Test
    fun decodesAndRendersChineseComposition() {
        // This encoding carries the key "nihao'a" and three span groups; it is used only for the
        // refusal below.
        val encoded = "ZC2" + listOf(hex("nihao'a"), "3", "0", "2", hex("ni"), "2", "2", "5", hex("hao"), "2", "5", "7", hex("'a"), "0").joinToString(":")
        val spans = listOf("0", "2", hex("ni"), "2", "2", "5", hex("hao"), "2").joinToString(":")
        // A valid composition has a ZC2 prefix, the hex key, a span count of 2 and the span
        // fields. The second argument must match the key.
        val composition = ChineseComposition.fromEncoded("ZC2" + hex("nihao") + ":2:" + spans, "nihao")
        assertEquals("ni'hao", composition.render())
        assertEquals(ChineseKind.NATIVE_LITERAL, composition.spans[0].kind)
        // a raw span must repeat its input and may not hold an apostrophe
        assertThrows(IllegalStateException::class.java) { ChineseComposition.fromEncoded(encoded, "nihao'a") }
        // keys of another query, a span left uncovered, and the NATIVE_PINYIN wire value are refused
        assertThrows(IllegalStateException::class.java) { ChineseComposition.fromEncoded("ZC2" + hex("nihao") + ":2:" + spans, "nihaoa") }
        assertThrows(IllegalStateException::class.java) {
            ChineseComposition.fromEncoded("ZC2" + hex("nihao") + ":1:" + listOf("0", "2", hex("ni"), "2").joinToString(":"), "nihao")
        }
        assertThrows(IllegalStateException::class.java) {
            ChineseComposition.fromEncoded("ZC2" + hex("ni") + ":1:" + listOf("0", "2", hex("ni"), "3").joinToString(":"), "ni")
        }
    }

    @Test
    fun readsPredictionBoundsAsMantissaAndExponent() {
        // mantissa and exponent2 are read into a PredictionBound as they are.
        val bound = PredictionBounds.parseBound(Json.parseToJsonElement("""{"mantissa":1.5,"exponent2":-3}"""))
        assertEquals(PredictionBound(1.5, -3), bound)
        // 1.5 * 2^1 < 1.0 * 2^2: the exponent decides first
        val interval = PredictionBounds.parseInterval(
            Json.parseToJsonElement("""{"lo":{"mantissa":1.5,"exponent2":1},"hi":{"mantissa":1.0,"exponent2":2}}"""),
        )
        assertEquals(2L, interval.hi.exponent2)
        assertThrows(IllegalStateException::class.java) {
            PredictionBounds.parseInterval(Json.parseToJsonElement("""{"lo":{"mantissa":1.0,"exponent2":2},"hi":{"mantissa":1.5,"exponent2":1}}"""))
        }
        assertThrows(IllegalStateException::class.java) {
            // A mantissa of 0.5 with exponent 0 is refused, while 1.5 and 1.0 are accepted.
            PredictionBounds.parseBound(Json.parseToJsonElement("""{"mantissa":0.5,"exponent2":0}"""))
        }
        // parsePrediction takes four strings: the candidate JSON, one bound interval per
        // candidate, a flag where "1" sets hasMore, and the model generation. The empty interval
        // array below is refused because it has no interval for its one candidate.
        val prediction = PredictionBounds.parsePrediction(
            arrayOf("""[{"w":"好","s":1}]""", """[{"lo":{"mantissa":0,"exponent2":0},"hi":{"mantissa":1,"exponent2":0}}]""", "1", "7"),
        )
        assertEquals(listOf("好"), prediction.candidates.map { it.word })
        assertTrue(prediction.hasMore)
        assertEquals(7L, prediction.modelGeneration)
        assertThrows(IllegalStateException::class.java) {
            PredictionBounds.parsePrediction(arrayOf("""[{"w":"好","s":1}]""", "[]", "0", "7"))
        }
    }
}
