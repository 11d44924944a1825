/*
 * Verifies offline licence tokens that are compact JWS strings (three dot-separated base64url
 * segments) signed with Ed25519 keys looked up by the header's kid in TrustedKeys.
 * verifyInstalledLicense reads the token from the app's private files directory and passes it to
 * verifyActivationToken. It then keeps the largest wall-clock time seen in shared preferences so
 * that a clock set back is refused. verifyActivationToken checks the header, the key and the
 * signature, then follows one of two claim paths (metered OCR for keys with a scope entry,
 * time-limited otherwise), then checks the validity window, platform and feature.
 * verifyDeviceCertificate checks a separate token bound to the local device id.
 */
package app.ezn

// The rest of this file (text, path and HTTP helpers) is still in src/pending/app/ezn/LicenseUtils.kt.

import android.content.Context
import android.util.Base64
import app.license.ui.TrustedKeys
import app.ocr.ProvisionResult
import com.google.crypto.tink.subtle.Ed25519Verify
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

/**
 * 授权分层：时长授权 vs 离线 OCR 钱包凭证。
 */
fun verifyActivationToken(token: String): ProvisionResult {
    // The trim predicate drops every character up to the space, so a token of only whitespace or
    // control characters returns -2 before any decoding.
    if (token.trim { it <= ' ' }.isEmpty()) return ProvisionResult(-2, "授权密钥为空")
    // dropLastWhile removes trailing empty pieces, so "a.b.c." still counts as three parts, while
    // "a..c" keeps its empty middle part and passes the count.
    val parts = token.trim { it <= ' ' }.split(".").dropLastWhile { it.isEmpty() }
    if (parts.size != 3) return ProvisionResult(-2, "授权密钥不是合法的三段式 JWS")
    return try {
        // A segment that is not base64url or not JSON throws here, and the outer catch turns that
        // into -2.
        val header = JSONObject(
            String(
                Base64.decode(parts[0], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        if ("EdDSA" != header.optString("alg")) return ProvisionResult(-2, "授权密钥的签名算法不是 EdDSA")
        val keyId = header.optString("kid")
        // An unknown kid gives -3, which is kept apart from the -4 of a known key whose signature
        // fails.
        val pubHex = TrustedKeys.publicKeys[keyId]
            ?: return ProvisionResult(-3, "签名密钥不在信任列表中，请更新离线包或确认密钥来源")
        // Trusted key strings use default base64 decoding, unlike the URL-safe decoding of the
        // token segments.
        val pub = Base64.decode(pubHex, Base64.DEFAULT)
        val sig = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The signing input is the two encoded segments exactly as received, joined by a dot, so
        // the signature covers the transmitted text rather than re-serialised JSON.
        val signing = (parts[0] + "." + parts[1]).toByteArray(StandardCharsets.US_ASCII)
        if (!ed25519Verifies(pub, sig, signing)) return ProvisionResult(-4, "验签失败：授权密钥被篡改或并非本平台签发")
        // The payload is decoded only after the signature holds, so no claim is read from an
        // unsigned token.
        val p = JSONObject(
            String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        // Unix seconds, the same unit as the nbf and exp claims.
        val now = System.currentTimeMillis() / 1000L
        val nbf = p.optLong("nbf", 0L)
        val exp = p.optLong("exp", 0L)
        var grace = p.optLong("grace", 0L)
        // A scope entry for the kid chooses the branch: scoped keys sign only metered OCR
        // credentials for one cid and prod pair, and unscoped keys sign only time-limited
        // licences.
        val scope = TrustedKeys.scopes[keyId]
        if (scope != null) {
            // The scope must hold exactly two non-empty entries that equal the cid and prod claims
            // in that order, otherwise -8.
            if (scope.size != 2 || scope[0].isNullOrEmpty() || scope[1].isNullOrEmpty() ||
                scope[0] != p.optString("cid", "") || scope[1] != p.optString("prod", "")
            ) {
                return ProvisionResult(-8, "签名密钥的客户或产品范围不匹配")
            }
            // The metered checks require exp to be exactly 0, so the expiry test below never fires
            // for these tokens.
            val meteredOcr = verifyMeteredOcrClaims(p)
            if (!meteredOcr.isSuccess) return meteredOcr
        } else {
            if (p.has("offlinePolicy")) return ProvisionResult(-8, "此签名密钥仅用于时长授权")
            val expValue = p.opt("exp")
            // exp must be a JSON number whose value survives conversion to a long, so a quoted
            // number or a fraction fails: exp 1.5 gives optLong 1, and 1.0 differs from 1.5, so
            // the result is -2.
            if (expValue !is Number || exp <= 0 || expValue.toDouble() != exp.toDouble()) {
                return ProvisionResult(-2, "时长授权缺少有效到期时间")
            }
        }
        // Any non-empty dev claim removes the grace period, so device-bound tokens stop at exp
        // itself.
        if (p.optString("dev", "").isNotEmpty()) grace = 0
        if (nbf > 0) {
            // A five-minute allowance for clock skew: with nbf 1000, now 700 passes (700+300 is
            // not below 1000) and now 699 returns -5.
            if (now + 5 * 60 < nbf) return ProvisionResult(-5, "授权尚未生效，请检查系统时间或等待生效时间")
        }
        if (exp > 0) {
            // Grace is counted in days: exp 1000 with grace 2 is accepted up to now 173800 (1000 +
            // 2 × 86400).
            if (now > exp + grace * 86400) return ProvisionResult(-6, "授权已过期（含宽限期），请联系我们续期")
        }
        val platforms = p.optJSONArray("plat")
        // An absent or empty plat array means no platform limit, otherwise "android" must be one
        // of its entries.
        if (platforms != null && platforms.length() > 0) {
            var found = false
            val arr = p.optJSONArray("plat")
            if (arr != null) for (k in 0 until arr.length()) {
                if ("android" == arr.optString(k)) {
                    found = true
                    break
                }
            }
            if (!found) return ProvisionResult(-7, "该授权未包含当前平台")
        }
        val features = p.optJSONArray("feat")
        // The feat array follows the same rule, with "ocr" as the required entry.
        if (features != null && features.length() > 0) {
            var found = false
            val arr = p.optJSONArray("feat")
            if (arr != null) for (k in 0 until arr.length()) {
                if ("ocr" == arr.optString(k)) {
                    found = true
                    break
                }
            }
            if (!found) return ProvisionResult(-8, "该授权未包含所请求的能力")
        }
        ProvisionResult(0, "授权有效")
    } catch (e: Exception) {
        // Any decoding, JSON or key error reaches this point and is reported as -2 with the
        // exception message.
        ProvisionResult(-2, "授权密钥解析失败：${e.message}")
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
): ProvisionResult {
    // The device id is checked first, so a missing id reports -10 even when the token is also
    // empty.
    if (deviceId.isNullOrEmpty()) return ProvisionResult(-10, "缺少本机设备指纹")
    if (witnessToken.isNullOrEmpty()) return ProvisionResult(-2, "设备凭证为空")
    return try {
        // Unlike the activation token, this token is not trimmed before it is split.
        val parts = witnessToken.split(".").dropLastWhile { it.isEmpty() }
        if (parts.size != 3) return ProvisionResult(-2, "设备凭证不是合法 JWS")
        // hasTrustedSignature repeats the header, key and signature checks but merges every
        // failure into -4. Its decoding exceptions land in the catch below as -2.
        if (!hasTrustedSignature(parts)) return ProvisionResult(-4, "验签失败：设备凭证被篡改或并非本平台签发")
        val p = JSONObject(
            String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8
            )
        )
        val dev = p.optString("dev", "")
        val aud = p.optString("aud", "")
        // Both claims must be present: a token without dev or aud, such as a plain time-limited
        // licence, is refused as the wrong kind of file.
        if (dev.isEmpty() || aud.isEmpty()) return ProvisionResult(-10, "该文件不是设备激活凭证")
        // Both claims must equal the local id exactly, with no case folding or trimming.
        if (dev != deviceId || aud != deviceId) return ProvisionResult(-10, "该授权已绑定其它设备，请用本设备重新激活")
        ProvisionResult(0, "")
    } catch (e: Exception) {
        ProvisionResult(-2, "设备凭证载荷无法解析")
    }
}

/**
 * Checks only the payload of a metered OCR credential, so the caller must verify the signature
 * first. The checks run in a fixed order: policy name, exp equal to zero, feat exactly ["ocr"],
 * and a non-empty list of string platforms. Then come the device binding (dev equal to aud, cnf
 * with jkt and pkt, dkw holding only ocr), the ownership claims, and the wallet key with its
 * derived id. The first failed check decides the returned code.
 */
@Throws(NoSuchAlgorithmException::class, JSONException::class)
fun verifyMeteredOcrClaims(p: JSONObject): ProvisionResult {
    if ("metered_ocr_v1" != p.optString("offlinePolicy", "")) {
        return ProvisionResult(-2, "离线授权策略未知")
    }
    val exp = p.opt("exp")
    // exp must be an integer-typed JSON value equal to 0, so a missing exp or a double 0.0 is
    // refused.
    if ((exp !is Int && exp !is Long) || (exp as Number).toLong() != 0L) {
        return ProvisionResult(-2, "按量 OCR 凭证的到期字段无效")
    }
    val feat = p.optJSONArray("feat")
    val plat = p.optJSONArray("plat")
    if (feat == null || feat.length() != 1 || "ocr" != feat.optString(0)) {
        return ProvisionResult(-8, "按量授权仅包含 OCR")
    }
    if (plat == null || plat.length() == 0) return ProvisionResult(-7, "按量 OCR 凭证缺少平台范围")
    for (i in 0 until plat.length()) {
        // Every platform entry must be a non-empty string, so a numeric entry fails even though
        // optString would turn it into text.
        if (plat.opt(i) !is String || plat.getString(i)
                .isEmpty()
        ) return ProvisionResult(-7, "按量 OCR 凭证的平台范围无效")
    }
    val dev = p.optString("dev", "")
    val cnf = p.optJSONObject("cnf")
    val dkw = p.optJSONObject("dkw")
    // dev and aud must be equal non-empty strings, cnf must hold non-empty string jkt and pkt, and
    // dkw must hold exactly one key, ocr, whose value is an object.
    if (!hasNonEmptyString("dev", p) ||
        !hasNonEmptyString("aud", p) ||
        dev != p.optString("aud", "") ||
        cnf == null ||
        !hasNonEmptyString("jkt", cnf) ||
        !hasNonEmptyString("pkt", cnf) ||
        dkw == null || dkw.length() != 1 ||
        dkw.optJSONObject("ocr") == null
    ) {
        return ProvisionResult(-10, "按量 OCR 凭证的设备绑定或密钥信封无效")
    }
    // Each of lk, cid, prod and eur must be present as a non-empty string.
    for (claim in arrayOf("lk", "cid", "prod", "eur")) {
        if (!hasNonEmptyString(claim, p)) return ProvisionResult(-2, "按量 OCR 凭证缺少授权归属")
    }
    val publicKey = p.optString("walletPublicKey", "")
    val keyId = p.optString("walletKeyId", "")
    // 43 base64url characters is the unpadded length of a 32-byte key, and 16 lowercase hex digits
    // encode the 8-byte id compared below.
    if (!hasNonEmptyString("walletPublicKey", p) ||
        !hasNonEmptyString("walletKeyId", p) ||
        !publicKey.matches(Regex("[A-Za-z0-9_-]{43}")) ||
        !keyId.matches(Regex("[0-9a-f]{16}"))
    ) {
        return ProvisionResult(-2, "按量 OCR 钱包公钥无效")
    }
    val publicKeyBytes = Base64.decode(publicKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    if (publicKeyBytes.size != 32) {
        return ProvisionResult(-2, "按量 OCR 钱包公钥长度无效")
    }
    // 钱包公钥标识 = SHA-256 摘要前 8 字节的十六进制
    val derivedKeyId = MessageDigest.getInstance("SHA-256")
        .digest(publicKeyBytes)
        .take(8)
        .joinToString("") { String.format(Locale.ROOT, "%02x", it.toInt() and 0xff) }
    if (derivedKeyId != keyId) return ProvisionResult(-2, "按量 OCR 钱包公钥标识不匹配")
    return ProvisionResult(0, "授权有效")
}

/**
 * Returns false for a wrong algorithm, an unknown kid or a bad signature. Malformed base64 or JSON
 * throws to the caller instead.
 */
private fun hasTrustedSignature(parts: List<String>): Boolean {
    val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    val header = JSONObject(String(Base64.decode(parts[0], flags), StandardCharsets.UTF_8))
    if ("EdDSA" != header.optString("alg")) return false
    val pubHex = TrustedKeys.publicKeys[header.optString("kid")] ?: return false
    val pub = Base64.decode(pubHex, Base64.DEFAULT)
    val sig = Base64.decode(parts[2], flags)
    val signing = (parts[0] + "." + parts[1]).toByteArray(StandardCharsets.US_ASCII)
    return ed25519Verifies(pub, sig, signing)
}

/** The Ed25519 signature check of both JWS forms. */
private fun ed25519Verifies(publicKey: ByteArray, signature: ByteArray, data: ByteArray): Boolean = try {
    // Tink's verify throws GeneralSecurityException on a mismatch instead of returning false, so
    // reaching the next line means the signature holds. Other exception types are not caught here.
    Ed25519Verify(publicKey).verify(signature, data)
    true
} catch (e: GeneralSecurityException) {
    false
}

/**
 * opt returns the raw value, so a number stored under the name fails this check, whereas optString
 * would have turned it into text.
 */
fun hasNonEmptyString(name: String, claims: JSONObject): Boolean {
    val value = claims.opt(name)
    return value is String && value.isNotEmpty()
}

fun verifyInstalledLicense(context: Context): ProvisionResult {
    // A missing or unreadable file gives -1, and a token failure is returned unchanged before the
    // clock state is touched.
    val token = readLicenseFile(context)
        ?: return ProvisionResult(-1, "读不到设备激活凭证：请把 activationToken 写入应用私有目录 files/ezen.lic")
    val result = verifyActivationToken(token)
    if (!result.isSuccess) return result
    val now = System.currentTimeMillis() / 1000L
    val prefs = context.getSharedPreferences("ezen_license_state", Context.MODE_PRIVATE)
    val maxWallClock = prefs.getLong("max_wall_clock", 0L)
    val clockCheck: ProvisionResult
    // 当前时间比记录过的最大时间早一小时以上，视为系统时间被回拨
    if (maxWallClock > 0L && 3600L + now < maxWallClock) {
        clockCheck = ProvisionResult(-9, "检测到系统时间被回拨，请恢复正确时间后重试")
    } else {
        // The stored time only ever grows, and it is written only when the check passes.
        prefs.edit().putLong("max_wall_clock", max(now, maxWallClock)).apply()
        clockCheck = ProvisionResult(0, "")
    }
    return clockCheck
}


/**
 * Reads the whole file in 4 KB chunks, decodes it as UTF-8 and trims it. A missing file or any
 * read error gives null, while an empty file gives an empty string, which verifyActivationToken
 * then refuses with -2.
 */
fun readLicenseFile(context: Context): String? {
    val file = File(context.filesDir, "ezen.lic")
    if (file.isFile) {
        try {
            FileInputStream(file).use { stream ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                while (true) {
                    val read = stream.read(buffer)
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
