/*
 * Validates the four-string native prediction envelope and turns it into a ChinesePrediction.
 * parsePrediction checks the size, revision and flag, then parses candidates and an interval array
 * whose length must match. Each interval goes through parseInterval, which reads two bounds with
 * parseBound. requireObject makes every JSON object carry exactly the expected keys. Every
 * rejection throws IllegalStateException through check or error.
 */
package app.engine.session

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

internal object PredictionBounds {
    internal fun parseBound(j: JsonElement): PredictionBound {
        // requireObject has already matched the key set, so the getValue calls below cannot miss.
        val o = requireObject(j, "mantissa", "exponent2")
        val mantissa = o.getValue("mantissa") as? JsonPrimitive
            ?: error("Invalid bound mantissa")
        val exponent = o.getValue("exponent2") as? JsonPrimitive
            ?: error("Invalid bound exponent")
        // Quoted numbers such as "1.5" are refused here, since doubleOrNull and longOrNull would
        // otherwise parse the string content.
        check(!mantissa.isString && !exponent.isString) { "Prediction bounds must be numbers" }
        val value = mantissa.doubleOrNull ?: error("Invalid bound mantissa")
        // A fractional or out-of-range exponent such as 3.0 gives null here and throws.
        val exp = exponent.longOrNull
            ?: error("Bound exponent must be an exact signed integer")
        // Only two forms pass: zero with exponent 0, or a finite mantissa in [1.0, 2.0). So 0.0
        // with exponent 4, 2.0, -1.5 and NaN all throw.
        check(value.isFinite() && !(value == 0.0 && exp != 0L) && (value == 0.0 || (value >= 1.0 && value < 2.0))) { "Prediction bound is not normalized" }
        return PredictionBound(value, exp)
    }

    internal fun parseInterval(j: JsonElement): PredictionInterval {
        val o = requireObject(j, "lo", "hi")
        val lo = parseBound(o.getValue("lo"))
        val hi = parseBound(o.getValue("hi"))
        // Equal bounds are accepted; only lo above hi is rejected.
        check(lo.compareTo(hi) <= 0) { "Prediction interval is reversed" }
        return PredictionInterval(lo, hi)
    }

    /**
     * Turns the native prediction result into a ChinesePrediction. Order is candidate JSON, a JSON
     * array with one interval per candidate, an exhaustion flag that must be "0" or "1", and the
     * model revision the prediction was made on.
     */
    internal fun parsePrediction(envelope: Array<String>): ChinesePrediction {
        check(envelope.size == 4) { "Chinese prediction contract requires four values" }
        val modelGeneration = envelope[3].toLongOrNull() ?: error("Invalid Chinese prediction revision")
        // Only the exact strings "0" and "1" are valid, so "true" or " 1" throws.
        val hasMore = when (envelope[2]) {
            "0" -> false
            "1" -> true
            else -> error("Invalid Chinese prediction exhaustion flag")
        }
        val candidates = SnapshotParser.parseArray(envelope[0], false)
        val intervals = Json.parseToJsonElement(envelope[1]) as? JsonArray
            ?: error("Prediction intervals must be an array")
        // Keeps metadata index-aligned with candidates, so three candidates need exactly three
        // intervals.
        check(intervals.size == candidates.size) { "Prediction intervals do not match candidates" }
        return ChinesePrediction(candidates, intervals.mapTo(ArrayList()) { parseInterval(it) }, hasMore, modelGeneration)
    }

    internal fun requireObject(j: JsonElement, vararg keys: String): JsonObject {
        val o = j as? JsonObject ?: error("Prediction metadata must be an object")
        // Set equality ignores key order but rejects both missing and extra keys.
        check(o.keys == keys.toSet()) { "Prediction metadata fields differ" }
        return o
    }
}
