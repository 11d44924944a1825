/*
 * Parses the engine's candidate JSON arrays with a strict hand-written scanner, and runs native
 * model executions whose status codes it maps to results or exceptions. The parser threads one
 * mutable cursor through small helpers; each helper skips whitespace first, advances the cursor in
 * place, and reports failures at the cursor's offset. The model calls run the native work on the
 * IO dispatcher under NonCancellable, then either map the status through toResult or, for reads,
 * apply their own mapping.
 */
package app.engine.session

import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** 模型快照解析器 */
object SnapshotParser {

    /**
     * Status 0 gives CONFIRMED with no detail, and 3 gives UNCONFIRMED carrying the engine's
     * detail. Any other status throws, using the detail or, when it is null, a message ending in
     * the status, e.g. "(5)".
     */
    internal fun toResult(result: ModelResult): ModelMutation =
        when (result.status) {
            0 -> ModelMutation(BackupStatus.CONFIRMED, null)
            3 ->
                ModelMutation(BackupStatus.UNCONFIRMED, result.detail)
            else ->
                throw IllegalStateException(
                    result.detail ?: "模型写入未提交 (${result.status})",
                )
        }

    /** 解析引擎返回的候选数组 JSON；useLexiconSource=true 时强制校验 source 字段 */
    fun parseArray(json: String?, useLexiconSource: Boolean): List<Candidate> {
        // Null or "" yields an empty list, but whitespace-only input still fails at the '[' check.
        if (json.isNullOrEmpty()) return emptyList()
        // This single cursor is shared by every helper below; fail reports its current offset.
        val p = Ref.IntRef()
        skipWhitespace(p, json)
        expectChar(p, json, '[')
        skipWhitespace(p, json)
        val result = ArrayList<Candidate>(8)
        // An empty array is handled before the loop, since the loop always demands '{'; trailing
        // content is rejected here too.
        if (p.element < json.length && json[p.element] == ']') {
            p.element++
            skipWhitespace(p, json)
            if (p.element != json.length) fail(p, json, "数组后存在多余内容")
            return result
        }
        while (true) {
            expectChar(p, json, '{')
            // Absent optional keys keep these defaults: n stays -1, and p, t and source stay null.
            var w: String? = null; var pValue: String? = null
            var s: Double? = null; var n = -1
            var t: List<String>? = null; var source: CandidateOrigin? = null
            var seen = 0
            while (true) {
                val key = parseString(p, json)
                // Each key has its own bit so duplicates are caught: for "w" twice, seen is 1 and
                // mask is 1, so it fails. An empty object {} fails because parseString wants a
                // quote.
                val mask = when (key) {
                    "w" -> 1; "s" -> 2; "n" -> 4; "p" -> 8; "t" -> 16; "source" -> 32
                    else -> fail(p, json, "未知键 $key")
                }
                if (seen and mask != 0) fail(p, json, "重复键 $key")
                seen = seen or mask
                expectChar(p, json, ':')
                when (key) {
                    "w" -> w = parseString(p, json)
                    "s" -> s = parseNumber(p, json)
                    "n" -> {
                        val v = parseNumber(p, json)
                        // n must be a whole number in 0..Int.MAX_VALUE: 2.0 becomes 2, while 2.5,
                        // -1 or 1e10 fail.
                        if (v < 0.0 || v > Int.MAX_VALUE || v != floor(v))
                            fail(p, json, "消费键数须为非负整数")
                        n = v.toInt()
                    }
                    "p" -> pValue = parseString(p, json)
                    "t" -> t = parseString(p, json).split('\u001F')
                    "source" -> {
                        // Only these three source names are accepted; any other string fails.
                        source = when (parseString(p, json)) {
                            "native" -> CandidateSource.NATIVE
                            "overlay" -> CandidateSource.OVERLAY
                            "raw" -> CandidateSource.RAW
                            else -> fail(p, json, "未知中文候选来源")
                        }
                    }
                }
                // A comma leads to the next key, and anything else must be '}'. A trailing comma
                // fails because parseString then meets '}' instead of a quote.
                skipWhitespace(p, json)
                if (p.element < json.length && json[p.element] == ',') {
                    p.element++; continue
                }
                expectChar(p, json, '}'); break
            }
            // Checked after the closing brace, so key order does not matter; source is required
            // only when useLexiconSource is set, while w and s are always required.
            if (useLexiconSource && source == null) fail(p, json, "中文分析候选缺 source")
            if (w == null) fail(p, json, "缺 w"); if (s == null) fail(p, json, "缺 s")
            result.add(Candidate(w, s, n, pValue, t, origin = source))
            skipWhitespace(p, json)
            if (p.element < json.length && json[p.element] == ',') {
                p.element++; continue
            }
            break
        }
        // After the last object, the array must close and be followed by whitespace only.
        expectChar(p, json, ']')
        skipWhitespace(p, json)
        if (p.element != json.length) fail(p, json, "数组后存在多余内容")
        return result
    }

    /**
     * Skips leading whitespace itself, so callers need not.
     */
    private fun expectChar(p: Ref.IntRef, json: String, ch: Char) {
        skipWhitespace(p, json)
        if (p.element >= json.length || json[p.element] != ch)
            fail(p, json, "期望 '$ch'")
        p.element++
    }

    /**
     * The message keeps the cursor offset and at most the first 200 characters of input.
     */
    private fun fail(p: Ref.IntRef, json: String, reason: String): Nothing =
        throw IllegalArgumentException(
            "引擎 JSON 解析失败@${p.element}: $reason" +
                "; 输入=" + json.take(200),
        )

    /**
     * Follows JSON number syntax: optional minus, no leading '+', and at least one digit in any
     * fraction or exponent. "01" stops after the 0, leaving the caller to fail on the '1'.
     */
    private fun parseNumber(p: Ref.IntRef, json: String): Double {
        skipWhitespace(p, json)
        val start = p.element
        if (p.element < json.length && json[p.element] == '-') p.element++
        if (p.element >= json.length) fail(p, json, "期望数字")
        when (json[p.element]) {
            '0' -> p.element++
            in '1'..'9' -> while (p.element < json.length && json[p.element] in '0'..'9') p.element++
            else -> fail(p, json, "非法数字")
        }
        if (p.element < json.length && json[p.element] == '.') {
            p.element++; val f = p.element
            while (p.element < json.length && json[p.element] in '0'..'9') p.element++
            if (p.element == f) fail(p, json, "小数部分为空")
        }
        if (p.element < json.length && "eE".contains(json[p.element])) {
            p.element++
            if (p.element < json.length && "+-".contains(json[p.element])) p.element++
            val e = p.element
            while (p.element < json.length && json[p.element] in '0'..'9') p.element++
            if (p.element == e) fail(p, json, "指数部分为空")
        }
        // A value that overflows, such as 1e400, parses to Infinity and is rejected below.
        return (json.substring(start, p.element).toDoubleOrNull() ?: fail(p, json, "非法数字"))
            .also {
                if (it.isInfinite() || it.isNaN()) fail(p, json, "非有限数字")
            }
    }

    private fun parseString(p: Ref.IntRef, json: String): String {
        skipWhitespace(p, json)
        if (p.element >= json.length || json[p.element] != '"') fail(p, json, "期望字符串")
        p.element++
        val sb = StringBuilder()
        while (p.element < json.length) {
            val ch = json[p.element]
            when {
                ch == '"' -> { p.element++; return sb.toString().also { s ->
                    var i = 0
                    while (i < s.length) {
                        val c = s[i]
                        when {
                            Character.isHighSurrogate(c) -> {
                                if (i + 1 >= s.length || !Character.isLowSurrogate(s[i + 1])) {
                                    fail(p, json, "孤立高代理项")
                                }
                                i++
                            }
                            Character.isLowSurrogate(c) -> fail(p, json, "孤立低代理项")
                        }
                        i++
                    }
                } }
                ch == '\\' -> {
                    p.element++
                    if (p.element >= json.length) fail(p, json, "转义未完成")
                    when (json[p.element]) {
                        '"' -> sb.append('"'); '\\' -> sb.append('\\')
                        '/' -> sb.append('/'); 'b' -> sb.append('\b')
                        'f' -> sb.append('\u000C'); 'n' -> sb.append('\n')
                        'r' -> sb.append('\r'); 't' -> sb.append('\t')
                        'u' -> {
                            p.element++
                            if (p.element + 4 > json.length) fail(p, json, "Unicode 转义不足 4 位")
                            // The four characters are read as hex and appended as one UTF-16 unit;
                            // characters beyond the BMP need two escapes.
                            val hex = json.substring(p.element, p.element + 4)
                            val code = hex.toIntOrNull(16)
                                ?: fail(p, json, "非法 Unicode 转义")
                            p.element += 4
                            sb.append(code.toChar())
                            // Skips the shared increment below, because the cursor already stands
                            // past the four digits.
                            continue
                        }
                        else -> fail(p, json, "未知转义 \\${json[p.element]}")
                    }
                    p.element++
                }
                // Raw characters below space must be escaped in JSON, so they fail here.
                ch < ' ' -> fail(p, json, "未转义控制字符")
                else -> { sb.append(ch); p.element++ }
            }
        }
        // Input ran out before a closing quote.
        fail(p, json, "字符串未闭合")
    }

    /**
     * Only space, tab, CR and LF count as whitespace.
     */
    private fun skipWhitespace(p: Ref.IntRef, json: String) {
        while (p.element < json.length && " \t\r\n".contains(json[p.element])) {
            p.element++
        }
    }

    /**
     * NonCancellable lets the native execution run to completion on the IO pool even if the
     * calling coroutine is cancelled meanwhile.
     */
    internal suspend fun loadSnapshot(
        spec: ModelFileSpec,
        seed: String?,
        dump: Boolean,
    ): ModelMutation =
        toResult(
            withContext(NonCancellable + Dispatchers.IO) {
                // Mode 1 is the only call that passes a seed and the dump flag.
                runNativeModelExecution(spec, 1, seed, dump)
            },
        )

    internal suspend fun upgradeModel(spec: ModelFileSpec): ModelMutation =
        toResult(withContext(NonCancellable + Dispatchers.IO) { runNativeModelExecution(spec, 2, null, false) })

    /**
     * Unlike toResult, status 3 is treated as an error here, and status 1 is an accepted outcome.
     */
    internal suspend fun readSnapshot(spec: ModelFileSpec): ModelSnapshot {
        val r = withContext(NonCancellable + Dispatchers.IO) {
            runNativeModelExecution(spec, 0, null, false)
        }
        when (r.status) {
            // Status 0 must carry a snapshot, otherwise checkNotNull throws. Status 1 yields a
            // ModelSnapshot with no json.
            0 -> return ModelSnapshot(checkNotNull(r.snapshot))
            1 -> return ModelSnapshot(null)
            else -> throw IllegalStateException(
                r.detail ?: "模型快照读取失败 (${r.status})",
            )
        }
    }
}
