package app.ezn

import D0.J_2
import Z2.u0
import android.content.Context
import android.content.res.Configuration
import android.graphics.Path
import android.util.Base64
import android.view.inputmethod.ExtractedText
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.accessibility2.ExpressionParser
import app.license.ui.TrustedKeys
import app.ezn.h_2
import app.ezn.i_2
import app.ezn.j_2
import app.ezn.k_2
import app.ezn.l_2
import app.ezn.m_2
import app.ezn.n_2
import app.ezn.o_2
import app.ezn.p_2
import app.ezn.q_2
import app.ezn.r_2
import app.ezn.s_2
import app.ezn.t_2
import app.ezn.u_2
import app.ezn.v_2
import okhttp3.Protocol
import p.Y_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.json.JSONException
import org.json.JSONObject

/**
 * Entries must be sorted by ascending a. Returns the index whose a equals index, or the index
 * where index falls between that entry and the next. With no entries, high is -1 and the result is
 * 0.
 */
fun findIndexAtOrBefore(index: Int, intervals: M.d_2<*>): Int {
    var low = 0
    var high = intervals.f - 1
    while (low < high) {
        // mid is always below high, so mid + 1 stays in range.
        val mid: Int = (high - low) / 2 + low
        val mVal: Int = (intervals.d[mid] as t.h_2<*>).a
        if (mVal == index || mVal < index && index < (intervals.d[mid + 1] as t.h_2<*>).a) {
            low = mid
            break
        } else if (mVal < index) {
            low = mid + 1
        } else {
            high = mid - 1
        }
    }
    return low
}

fun logMessage(
    task: u3.a_2,
    loc: u3.c_2,
    msg: String
) {
    u3.d_2.i.fine(loc.b + " ${msg.padEnd(22)}: ${task.a}")
}

/** Builds Android's extracted text from the given text and selection. */
fun toExtractedText(value: J0.y_2): ExtractedText =
    ExtractedText().apply {
        text = value.a.a
        startOffset = 0
        // A partial range starting at -1 tells the IME the whole text is being reported.
        partialStartOffset = -1
        partialEndOffset = value.a.a.length
        selectionStart = J_2.e(value.b)
        selectionEnd = J_2.d(value.b)
        flags = if (value.a.a.u0('\n').not()) {
            ExtractedText.FLAG_SINGLE_LINE
        } else {
            0
        }
    }

suspend fun dispatchFinalState(d: o0.A_2) {
    var changes = d.h.v.a
    while (changes.any { it.d }) {
        changes = d.a(o0.j_2.Final).a
    }
}

suspend fun runInContext(
    c: o0.C,
    block: R2.e_2<*, *, *>
) {
    val context = coroutineContext
    app.functions.G0(Y_2(context, block, null))
}

/**
 * 授权分层：时长授权 vs 离线 OCR 钱包凭证。
 */
fun verifyActivationToken(token: String): ExpressionParser {
    if (token.trim { it <= ' ' }.isEmpty()) return ExpressionParser(-2, "授权密钥为空")
    // dropLastWhile strips trailing empty segments, so "a.b.c." still has three parts, while a
    // token with an empty signature ("a.b.") has two and is rejected.
    val parts = token.trim { it <= ' ' }.split(".").dropLastWhile { it.isEmpty() }
    if (parts.size != 3) return ExpressionParser(-2, "授权密钥不是合法的三段式 JWS")
    return try {
        val header = JSONObject(
            String(
                Base64.decode(parts[0], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        if ("EdDSA" != header.optString("alg")) return ExpressionParser(-2, "授权密钥的签名算法不是 EdDSA")
        val keyId = header.optString("kid")
        val pubHex = TrustedKeys.publicKeys[keyId]
            ?: return ExpressionParser(-3, "签名密钥不在信任列表中，请更新离线包或确认密钥来源")
        val pub = Base64.decode(pubHex, Base64.DEFAULT)
        val sig = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The signature covers the header and payload segments exactly as received, joined by a
        // dot, not the decoded JSON.
        val signing = (parts[0] + "." + parts[1]).toByteArray(StandardCharsets.US_ASCII)
        val verifier = M3.a_2()
        val publicKey = B.X_2(pub)
        verifier.reset()
        verifier.write(signing, 0, signing.size)
        if (!verifier.b(publicKey, sig)) return ExpressionParser(-4, "验签失败：授权密钥被篡改或并非本平台签发")
        val p = JSONObject(
            String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        val now = System.currentTimeMillis() / 1000L
        val nbf = p.optLong("nbf", 0L)
        val exp = p.optLong("exp", 0L)
        var grace = p.optLong("grace", 0L)
        // A key with a scope entry only accepts metered OCR tokens whose cid and prod match that
        // scope. A key without one only accepts time-limited tokens, which must not carry
        // offlinePolicy.
        val scope = TrustedKeys.scopes[keyId]
        if (scope != null) {
            if (scope.size != 2 || scope[0].isNullOrEmpty() || scope[1].isNullOrEmpty() ||
                scope[0] != p.optString("cid", "") || scope[1] != p.optString("prod", "")
            ) {
                return ExpressionParser(-8, "签名密钥的客户或产品范围不匹配")
            }
            val meteredOcr = verifyMeteredOcrClaims(p)
            if (!meteredOcr.isAtEnd) return meteredOcr
        } else {
            if (p.has("offlinePolicy")) return ExpressionParser(-8, "此签名密钥仅用于时长授权")
            val expValue = p.opt("exp")
            // The raw value must be a number whose double value equals the long read by optLong,
            // so a string or a fractional exp such as 1.5 (read as 1) is rejected, as is a missing
            // or non-positive one.
            if (expValue !is Number || exp <= 0 || expValue.toDouble() != exp.toDouble()) {
                return ExpressionParser(-2, "时长授权缺少有效到期时间")
            }
        }
        // A token bound to a device gets no grace period past exp.
        if (p.optString("dev", "").isNotEmpty()) grace = 0
        if (nbf > 0) {
            // This allows five minutes of clock skew. With nbf 1000, a now of 700 passes because
            // 700 + 300 is not below 1000.
            if (now + 5 * 60 < nbf) return ExpressionParser(-5, "授权尚未生效，请检查系统时间或等待生效时间")
        }
        if (exp > 0) {
            // Grace is counted in days. With exp 1000 and grace 2 the token stays valid until now
            // passes 1000 + 2 * 86400 = 173800.
            if (now > exp + grace * 86400) return ExpressionParser(-6, "授权已过期（含宽限期），请联系我们续期")
        }
        val platforms = p.optJSONArray("plat")
        // If plat or feat is absent or empty, the token is not limited by it. Otherwise "android",
        // and for feat "ocr", must appear.
        if (platforms != null && platforms.length() > 0) {
            var found = false
            val arr = p.optJSONArray("plat")
            if (arr != null) for (k in 0 until arr.length()) {
                if ("android" == arr.optString(k)) {
                    found = true
                    break
                }
            }
            if (!found) return ExpressionParser(-7, "该授权未包含当前平台")
        }
        val features = p.optJSONArray("feat")
        if (features != null && features.length() > 0) {
            var found = false
            val arr = p.optJSONArray("feat")
            if (arr != null) for (k in 0 until arr.length()) {
                if ("ocr" == arr.optString(k)) {
                    found = true
                    break
                }
            }
            if (!found) return ExpressionParser(-8, "该授权未包含所请求的能力")
        }
        ExpressionParser(0, "授权有效")
    } catch (e: Exception) {
        // Any failure to decode Base64, parse JSON or verify the signature falls here with code
        // -2.
        ExpressionParser(-2, "授权密钥解析失败：${e.message}")
    }
}

/**
 * 本机 dev 必须精确等于凭证中的 dev 与 aud。
 *
 * @param witnessToken 设备凭证 JWS
 * @param deviceId 本机设备指纹（dev）
 */
fun verifyDeviceCertificate(
    witnessToken: String?,
    deviceId: String?
): ExpressionParser {
    if (deviceId.isNullOrEmpty()) return ExpressionParser(-10, "缺少本机设备指纹")
    if (witnessToken.isNullOrEmpty()) return ExpressionParser(-2, "设备凭证为空")
    return try {
        val parts = witnessToken.split(".").dropLastWhile { it.isEmpty() }
        if (parts.size != 3) return ExpressionParser(-2, "设备凭证不是合法 JWS")
        if (!hasTrustedSignature(parts)) return ExpressionParser(-4, "验签失败：设备凭证被篡改或并非本平台签发")
        val p = JSONObject(
            String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        val dev = p.optString("dev", "")
        val aud = p.optString("aud", "")
        if (dev.isEmpty() || aud.isEmpty()) return ExpressionParser(-10, "该文件不是设备激活凭证")
        // Both dev and aud must match this device exactly; matching only one of them is not
        // enough.
        if (dev != deviceId || aud != deviceId) return ExpressionParser(-10, "该授权已绑定其它设备，请用本设备重新激活")
        ExpressionParser(0, "")
    } catch (e: Exception) {
        ExpressionParser(-2, "设备凭证载荷无法解析")
    }
}

@Throws(NoSuchAlgorithmException::class, JSONException::class)
fun verifyMeteredOcrClaims(p: JSONObject): ExpressionParser {
    if ("metered_ocr_v1" != p.optString("offlinePolicy", "")) {
        return ExpressionParser(-2, "离线授权策略未知")
    }
    val exp = p.opt("exp")
    // A metered OCR token must carry exp as an integer zero; a Double 0.0, a string or an absent
    // exp all fail this check.
    if ((exp !is Int && exp !is Long) || (exp as Number).toLong() != 0L) {
        return ExpressionParser(-2, "按量 OCR 凭证的到期字段无效")
    }
    val feat = p.optJSONArray("feat")
    val plat = p.optJSONArray("plat")
    if (feat == null || feat.length() != 1 || "ocr" != feat.optString(0)) {
        return ExpressionParser(-8, "按量授权仅包含 OCR")
    }
    if (plat == null || plat.length() == 0) return ExpressionParser(-7, "按量 OCR 凭证缺少平台范围")
    for (i in 0 until plat.length()) {
        if (plat.opt(i) !is String || plat.getString(i)
                .isEmpty()
        ) return ExpressionParser(-7, "按量 OCR 凭证的平台范围无效")
    }
    val dev = p.optString("dev", "")
    val cnf = p.optJSONObject("cnf")
    val dkw = p.optJSONObject("dkw")
    // dev and aud must be equal and non-empty, cnf needs non-empty jkt and pkt, and dkw must hold
    // exactly one entry, an "ocr" object.
    if (!hasNonEmptyString("dev", p) ||
        !hasNonEmptyString("aud", p) ||
        dev != p.optString("aud", "") ||
        cnf == null ||
        !hasNonEmptyString("jkt", cnf) ||
        !hasNonEmptyString("pkt", cnf) ||
        dkw == null || dkw.length() != 1 ||
        dkw.optJSONObject("ocr") == null
    ) {
        return ExpressionParser(-10, "按量 OCR 凭证的设备绑定或密钥信封无效")
    }
    for (claim in arrayOf("lk", "cid", "prod", "eur")) {
        if (!hasNonEmptyString(claim, p)) return ExpressionParser(-2, "按量 OCR 凭证缺少授权归属")
    }
    val publicKey = p.optString("walletPublicKey", "")
    val keyId = p.optString("walletKeyId", "")
    // 43 base64url characters give 258 bits, which is 32 bytes plus unused bits, so the length
    // check below also holds for well-formed input.
    if (!hasNonEmptyString("walletPublicKey", p) ||
        !hasNonEmptyString("walletKeyId", p) ||
        !publicKey.matches(Regex("[A-Za-z0-9_-]{43}")) ||
        !keyId.matches(Regex("[0-9a-f]{16}"))
    ) {
        return ExpressionParser(-2, "按量 OCR 钱包公钥无效")
    }
    val publicKeyBytes = Base64.decode(publicKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    if (publicKeyBytes.size != 32) {
        return ExpressionParser(-2, "按量 OCR 钱包公钥长度无效")
    }
    // 钱包公钥标识 = SHA-256 摘要前 8 字节的十六进制
    val derivedKeyId = MessageDigest.getInstance("SHA-256")
        .digest(publicKeyBytes)
        .take(8)
        .joinToString("") { String.format(Locale.ROOT, "%02x", it.toInt() and 0xff) }
    if (derivedKeyId != keyId) return ExpressionParser(-2, "按量 OCR 钱包公钥标识不匹配")
    return ExpressionParser(0, "授权有效")
}

private fun hasTrustedSignature(parts: List<String>): Boolean {
    val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    val header = JSONObject(String(Base64.decode(parts[0], flags), StandardCharsets.UTF_8))
    if ("EdDSA" != header.optString("alg")) return false
    val pubHex = TrustedKeys.publicKeys[header.optString("kid")] ?: return false
    val pub = Base64.decode(pubHex, Base64.DEFAULT)
    val sig = Base64.decode(parts[2], flags)
    val signing = (parts[0] + "." + parts[1]).toByteArray(StandardCharsets.US_ASCII)
    val verifier = M3.a_2()
    val publicKey = B.X_2(pub)
    verifier.reset()
    verifier.write(signing, 0, signing.size)
    return verifier.b(publicKey, sig)
}

fun hasNonEmptyString(name: String, claims: JSONObject): Boolean {
    val value = claims.opt(name)
    return value is String && value.isNotEmpty()
}

/**
 * An unknown protocol name throws instead of falling back to a default.
 */
@Throws(IOException::class)
fun get(name: String): Protocol = when (name) {
    "http/1.0" -> Protocol.HTTP_1_0
    "http/1.1" -> Protocol.HTTP_1_1
    "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    "h2" -> Protocol.HTTP_2
    "spdy/3.1" -> Protocol.SPDY_3
    "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $name")
}


fun addArcToPath(
    path: app.config.H_2,
    startX: Double, startY: Double,
    endX: Double, endY: Double,
    rx: Double, ry: Double,
    angleD: Double
) {
    val angleR = angleD / 180 * PI
    val c: Double = cos(angleR)
    val s: Double = sin(angleR)

    // The endpoints are rotated by minus the ellipse angle and scaled so the ellipse becomes a
    // unit circle.
    val x1: Double = (startY * s + startX * c) / rx
    val y1: Double = (startY * c + -startX * s) / ry
    val x2: Double = (endY * s + endX * c) / rx
    val y2: Double = (endY * c + -endX * s) / ry

    val dx: Double = x1 - x2
    val dy: Double = y1 - y2
    val midX: Double = (x1 + x2) / 2
    val midY: Double = (y1 + y2) / 2
    val sp: Double = dy * dy + dx * dx
    // When the endpoints coincide, no arc is drawn.
    if (sp == 0.0) return
    // s1 is negative when the chord is longer than the unit circle's diameter of 2, so the radii
    // cannot reach both points.
    val s1 = 1.0 / sp - 0.25
    if (s1 < 0.0) {
        // Radii too small for the endpoints: scale them up and retry
        val adjust = (sqrt(sp) / 1.99999).toFloat().toDouble()
        addArcToPath(path, startX, startY, endX, endY, rx * adjust, ry * adjust, angleD)
        return
    }
    val sq = sqrt(s1)
    val ax: Double = midX - sq * dy
    val ay: Double = midY + dx * sq
    var t1: Double = atan2(y1 - ay, x1 - ax)
    var t2: Double = atan2(y2 - ay, x2 - ax) - t1
    // A negative sweep has 2π added, so the arc always runs in the positive direction.
    if (!(t2 >= 0)) {
        if (t2 > 0) {
            t2 -= (PI * 2)
        } else {
            t2 += (PI * 2)
        }
    }

    val sx = ax * rx
    val sy = ay * ry

    val centerX = sx * c - sy * s
    val centerY = sy * c + sx * s

    // Each cubic covers at most 45 degrees, so a sweep of π needs 4 segments.
    val segments: Int = ceil(abs(t2 * 4 / PI)).toInt()
    val cP1 = cos(angleR)
    val sP1 = sin(angleR)
    val cAngleStart = cos(t1)
    val sAngleStart = sin(t1)
    val negRx = -rx
    val negRxCos = negRx * cP1
    val rySin = ry * sP1
    val negRxSin = negRx * sP1
    val ryCos = ry * cP1
    val step: Double = t2 / segments
    var prevDy = cAngleStart * ryCos + sAngleStart * negRxSin
    var prevDx = negRxCos * sAngleStart - rySin * cAngleStart
    var curX = startX
    var curY = startY
    for (i in 0 until segments) {
        val eta = t1 + step
        val sinEta = sin(eta)
        val cosEta = cos(eta)

        val nextX = rx * cP1 * cosEta + centerX - rySin * sinEta
        val nextY = ryCos * sinEta + (rx * sP1 * cosEta + centerY)
        val nextDx = negRxCos * sinEta - rySin * cosEta
        val nextDy = cosEta * ryCos + sinEta * negRxSin

        val delta = eta - t1
        val tanHalf: Double = tan(delta / 2)
        // This sets the control-point distance along the tangents. For a 90 degree step, tan(π/4)
        // = 1 gives alpha = (√7 − 1) / 3 ≈ 0.549.
        val alpha = (sqrt(3.0 * tanHalf * tanHalf + 4) - 1) * sin(delta) / 3
        (path as d0.i_2).a.cubicTo(
            (prevDx * alpha + curX).toFloat(),
            (prevDy * alpha + curY).toFloat(),
            (nextX - alpha * nextDx).toFloat(),
            (nextY - alpha * nextDy).toFloat(),
            nextX.toFloat(),
            nextY.toFloat()
        )
        curX = nextX
        curY = nextY
        t1 = eta
        prevDy = nextDy
        prevDx = nextDx
    }
}

/**
 * Rounds half away from zero into µs, ms or s, right-aligned to six characters. For example, 1_499
 * gives "1 µs", 999_499 gives "999 µs" and 999_500 gives "1 ms". "s " carries a trailing space so
 * every unit is two characters wide.
 */
fun formatDuration(l: Long): String = "%6s".format(
    when {
        l <= -999_500_000L -> "${(l - 500_000_000L) / 1_000_000_000L} s "
        l <= -999_500L -> "${(l - 500_000L) / 1_000_000L} ms"
        l <= 0L -> "${(l - 500L) / 1_000L} \u00B5s"
        l < 999_500L -> "${(l + 500L) / 1_000L} \u00B5s"
        l < 999_500_000L -> "${(l + 500_000L) / 1_000_000L} ms"
        else -> "${(l + 500_000_000L) / 1_000_000_000L} s "
    }
)

fun verifyInstalledLicense(context: Context): ExpressionParser {
    val token = readLicenseFile(context)
        ?: return ExpressionParser(-1, "读不到设备激活凭证：请把 activationToken 写入应用私有目录 files/ezen.lic")
    val result = verifyActivationToken(token)
    if (!result.isAtEnd) return result
    val now = System.currentTimeMillis() / 1000L
    val prefs = context.getSharedPreferences("ezen_license_state", Context.MODE_PRIVATE)
    val maxWallClock = prefs.getLong("max_wall_clock", 0L)
    val clockCheck: ExpressionParser
    // 当前时间比记录过的最大时间早一小时以上，视为系统时间被回拨
    if (maxWallClock > 0L && 3600L + now < maxWallClock) {
        clockCheck = ExpressionParser(-9, "检测到系统时间被回拨，请恢复正确时间后重试")
    } else {
        // The stored maximum never decreases, and it is not updated when a rollback is detected.
        // apply() writes asynchronously.
        prefs.edit().putLong("max_wall_clock", max(now, maxWallClock)).apply()
        clockCheck = ExpressionParser(0, "")
    }
    return clockCheck
}

fun isNightMode(composer: K.p_2): Boolean =
    ((composer.k(AndroidCompositionLocals_androidKt.a) as Configuration).uiMode and
        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

fun readLicenseFile(context: Context): String? {
    val file = File(context.filesDir, "ezen.lic")
    if (file.isFile) {
        try {
            FileInputStream(file).use { stream ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                while (true) {
                    val read = stream.read(buffer)
                    // read() returns -1 at end of file. The whole file is decoded as UTF-8 and
                    // trimmed of spaces and control characters.
                    if (read <= 0) {
                        return String(out.toByteArray(), StandardCharsets.UTF_8).trim { it <= ' ' }
                    }
                    out.write(buffer, 0, read)
                }
            }
        } catch (e: Exception) {
            return null
        }
    }
    return null
}

/**
 * 逐节点把 path 指令重放到 [helper] 的 Path 上。
 */
fun applyPathNodes(nodes: List<v_2>, helper: app.config.H_2) {
    val pw = helper as d0.i_2
    // The fill type is read before rewind() clears the path.
    val oddEven = if (pw.a.fillType == Path.FillType.EVEN_ODD) 1 else 0
    pw.a.rewind()
    pw.f(oddEven)
    var xPos = 0f; var yPos = 0f; var prevCx = 0f; var prevCy = 0f
    var segStartX = 0f; var segStartY = 0f
    var last: v_2 = nodes.firstOrNull() ?: h_2.b
    for (n in nodes) {
        when (n) {
            is h_2 -> { pw.a.close(); xPos = segStartX; prevCx = xPos; yPos = segStartY; prevCy = yPos }
            is r_2 -> { pw.a.rMoveTo(n.b, n.c); xPos += n.b; yPos += n.c; segStartX = xPos; segStartY = yPos }
            is l_2 -> { pw.a.moveTo(n.b, n.c); xPos = n.b; yPos = n.c; segStartX = xPos; segStartY = yPos }
            is q_2 -> { pw.a.rLineTo(n.b, n.c); xPos += n.b; yPos += n.c }
            is k_2 -> { pw.a.lineTo(n.b, n.c); xPos = n.b; yPos = n.c }
            is p_2 -> { pw.a.rLineTo(n.b, 0f); xPos += n.b }
            is j_2 -> { pw.a.lineTo(n.b, yPos); xPos = n.b }
            is t_2 -> { pw.a.rLineTo(0f, n.b); yPos += n.b }
            is u_2 -> { pw.a.lineTo(xPos, n.b); yPos = n.b }
            is o_2 -> { pw.a.rCubicTo(n.b, n.c, n.d, n.e, n.f, n.g); prevCx = xPos + n.d; prevCy = yPos + n.e; xPos += n.f; yPos += n.g }
            is i_2 -> { pw.a.cubicTo(n.b, n.c, n.d, n.e, n.f, n.g); prevCx = n.d; prevCy = n.e; xPos = n.f; yPos = n.g }
            is s_2 -> {
                // The first control point is reflected from the previous one only when the
                // previous node's a is true; otherwise it equals the current point.
                val relX = if (last.a) xPos - prevCx else 0f
                val relY = if (last.a) yPos - prevCy else 0f
                pw.a.rCubicTo(relX, relY, n.b, n.c, n.d, n.e)
                prevCx = xPos + n.b; prevCy = yPos + n.c; xPos += n.d; yPos += n.e
            }
            is m_2 -> {
                // The reflection is 2 * current − previous control point.
                if (last.a) { xPos *= 2; yPos *= 2; xPos -= prevCx; yPos -= prevCy }
                pw.a.cubicTo(xPos, yPos, n.b, n.c, n.d, n.e)
                prevCx = n.b; prevCy = n.c; xPos = n.d; yPos = n.e
            }
            is n_2 -> {
                val nextX = xPos + n.b; val nextY = 0f + yPos
                // This arc always uses radii 1.5 and no rotation, and it ends at the same y.
                addArcToPath(pw, xPos.toDouble(), yPos.toDouble(), nextX.toDouble(), nextY.toDouble(), 1.5, 1.5, 0.0)
                xPos = nextX; prevCx = xPos; yPos = nextY; prevCy = yPos
            }
        }
        last = n
    }
}
