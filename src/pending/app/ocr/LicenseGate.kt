package app.ocr

import android.content.Context
import android.util.Base64
import android.util.Log
import app.accessibility2.ExpressionParser
import app.license.ui.DeviceLicenseUi
import app.ezn.EznCrypto
import app.ezn.LicenseUtils
import java.io.File
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * 授权验证接口
 *
 * 本接口用于验证 Android 设备的 OCR 授权，解密 OCR 模型文件。
 *
 * ===== 使用流程 =====
 *
 * 1. provision(...) - OCR 授权与模型解密
 *
 * ===== 安全说明 =====
 *
 * - 解密密钥通过 Android Keystore 中的设备私钥解开
 * - 仅当前设备才能使用对应授权
 */
object LicenseGate {

    val supportedModules: List<String> = listOf("ocr")

    @Volatile
    var cachedLicense: LicenseInfo? = null

    @Volatile
    var loaded = false

    /**
     * 清空并删除目录下的所有文件与子目录
     */
    fun wipeDirectory(dir: File) {
        if (!dir.exists()) {
            return
        }

        // Bottom-up order removes files and children before their directory. File.delete fails on
        // a non-empty directory.
        dir.walkBottomUp().forEach { file ->
            if (file.isFile) {
                try {
                    val size = file.length()
                    // Files from 1 byte to 64 MiB are truncated to zero bytes first. Empty and
                    // larger files are only deleted.
                    if (size in 1..(64 * 1024 * 1024)) {
                        file.writeBytes(ByteArray(0))
                    }
                } catch (_: Throwable) {
                }
            }
            // Delete failures are ignored, so some entries can remain afterward.
            file.delete()
        }
    }

    /**
     * 保存授权文件
     *
     * @param context 上下文
     * @param licenseText 授权文本
     */
    fun saveLicense(context: Context, licenseText: String) {
        val target = File(context.filesDir, "ezen.lic")
        // Writes to a .tmp file next to the target, then renames it over the target.
        val temporary = File(target.parentFile, target.name + ".tmp")
        val normalizedText = licenseText.trim().toString()
        temporary.writeText(normalizedText)
        // If the rename fails, the old target is deleted and the rename is tried once more.
        if (!temporary.renameTo(target)) {
            target.delete()
            temporary.renameTo(target)
        }
    }

    /**
     * 生成设备证明：用 Keystore 中的设备 ECDSA 私钥对规范化字段签名
     */
    fun buildProof(
        purpose: String,
        deviceId: String,
        deviceName: String,
        appVersion: String,
    ): DeviceProof {
        require(purpose == "activate" || purpose == "verify") {
            "purpose 必须是 activate 或 verify"
        }
        // Key creation runs before the Keystore lookups below that depend on those aliases.
        DeviceLicenseUi.createDeviceKeys()
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = DeviceLicenseUi.getPrivateKeyEntry("com.ezen.license.device.ecdsa.p256.v1", ks)
        val dhPublicKey = DeviceLicenseUi.getPublicKeyFromCert("com.ezen.license.device.ecdh.p256.v1", ks)
        val proofPublicKey = DeviceLicenseUi.getPublicKeyFromCert("com.ezen.license.device.ecdsa.p256.v1", ks)
        // Seconds, not milliseconds. The same value is signed and returned.
        val timestamp = System.currentTimeMillis() / 1000L
        val dhPublicBytes = dhPublicKey.encoded
        // SHA-256 of the ECDH public key, not the signing key. The 32 bytes become 43 unpadded
        // Base64url characters.
        val keyThumbprint = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(dhPublicBytes),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        // Seven '\n'-separated lines, with no newline after the timestamp. Any change to order or
        // encoding changes the signed bytes.
        val canonical = buildString {
            appendLine("ezen-device-proof/v1")
            appendLine(purpose)
            appendLine(DeviceLicenseUi.encodeBase64Utf8(deviceId))
            appendLine(DeviceLicenseUi.encodeBase64Utf8(deviceName))
            appendLine(DeviceLicenseUi.encodeBase64Utf8("android"))
            appendLine(DeviceLicenseUi.encodeBase64Utf8(appVersion))
            appendLine(DeviceLicenseUi.encodeBase64Utf8(keyThumbprint))
            append(timestamp)
        }.toByteArray(Charsets.UTF_8)
        // Signed with the ECDSA key. The ECDH key is only reported and thumbprinted.
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(privateKey)
            update(canonical)
        }.sign()
        try {
            return DeviceProof(
                devicePublicKey = Base64.encodeToString(dhPublicBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                deviceProofPublicKey = Base64.encodeToString(proofPublicKey.encoded, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                deviceProof = Base64.encodeToString(signature, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                deviceProofTimestamp = timestamp,
                keyThumbprint = keyThumbprint,
            )
        } finally {
            // The Base64 strings are built before this runs, so zeroing the arrays does not affect
            // the result.
            canonical.fill(0)
            signature.fill(0)
        }
    }

    /**
     * 读取 JWT 载荷中的 exp；无法解析时返回 0
     */
    fun parseExpiry(token: String?): Long {
        // Returns 0 for null, a wrong part count, bad Base64 or JSON, or a missing exp. The value
        // is not converted.
        if (token == null) return 0
        return try {
            // Split drops trailing empty parts, so "a.b." gives two parts and returns 0.
            val parts = Pattern.compile("\\.").split(token)
            if (parts.size != 3) return 0
            val payload = String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                StandardCharsets.UTF_8,
            )
            JSONObject(payload).optLong("exp", 0)
        } catch (_: Exception) {
            0
        }
    }

    /**
     * OCR 授权与解密
     *
     * @param context 上下文
     * @param sourceDir 资源文件源目录
     * @param targetDir 目标目录（解密后的文件输出目录）
     * @param deviceFingerprint 设备指纹（用于确保授权与设备绑定，避免授权被拷贝到其他设备使用）
     */
    fun provision2(
        context: Context,
        sourceDir: File,
        targetDir: File,
        deviceFingerprint: String,
    ): ProvisionResult {
        val licenseJwt = LicenseUtils.readLicenseFile(context)
        // Checks run in order and the first failure wins. Every failure is -20, except the
        // Keystore unwrap, which is -26.
        val checkResult = if (licenseJwt == null) {
            ExpressionParser(
                -20,
                "读不到授权文件（ezen.lic）"
            )
        } else {
            val licenseCheck = LicenseUtils.checkLicense(context)
            if (licenseCheck.isAtEnd) {
                if (deviceFingerprint.isEmpty()) {
                    ExpressionParser(
                        -20,
                        "缺少本机设备指纹；请先激活设备并传入与凭证一致的 deviceId"
                    )
                } else {
                    val deviceClaim = EznCrypto.getJwtClaim(licenseJwt, "dev")
                    if (deviceClaim.isNullOrEmpty()) {
                        ExpressionParser(
                            -20,
                            "该文件是普通长期授权，不是设备激活凭证；请先调用激活接口"
                        )
                    } else {
                        val deviceCheck = LicenseUtils.verifyDeviceCertificate(
                            licenseJwt,
                            deviceFingerprint
                        )
                        if (!deviceCheck.isAtEnd) {
                            ExpressionParser(
                                -20,
                                deviceCheck.expression
                            )
                        } else {
                            val audience = EznCrypto.getJwtClaim(licenseJwt, "aud")
                            // audience must equal the fingerprint exactly. An empty audience fails
                            // even if the fingerprint also matches.
                            if (audience.isNullOrEmpty() || audience != deviceFingerprint) {
                                ExpressionParser(
                                    -20,
                                    "激活凭证缺少 audience 或与当前设备不符"
                                )
                            } else {
                                val licenseId = EznCrypto.getJwtClaim(licenseJwt, "lk")
                                if (licenseId.isNullOrEmpty()) {
                                    ExpressionParser(
                                        -20,
                                        "激活凭证缺少授权标识"
                                    )
                                } else {
                                    // This block returns an early failure or the result of
                                    // decryptDirectory, which supplies the final code.
                                    run keyCheck@{
                                        val deviceKey = try {
                                            DeviceLicenseUi.verifyLicenseToken(
                                                licenseJwt,
                                                licenseId,
                                                deviceFingerprint
                                            )
                                        } catch (exception: Exception) {
                                            return@keyCheck ExpressionParser(
                                                -26,
                                                "Android Keystore 硬件私钥无法解开设备 DK 信封：${exception.message}"
                                            )
                                        }
                                        try {
                                            EznCrypto.decryptDirectory(sourceDir, targetDir, deviceKey)
                                        } finally {
                                            // The unwrapped key is zeroed even when decryption
                                            // throws.
                                            deviceKey.fill(0)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                ExpressionParser(
                    -20,
                    licenseCheck.expression
                )
            }
        }
        // Each pair first removes access for everyone, then grants it to the owner only. Only
        // targetDir itself changes, not its contents.
        if (checkResult.pos == 0) {
            try {
                targetDir.setReadable(false, false)
                targetDir.setReadable(true, true)
                targetDir.setWritable(false, false)
                targetDir.setWritable(true, true)
                targetDir.setExecutable(false, false)
                targetDir.setExecutable(true, true)
            } catch (_: Throwable) {
            }
        } else {
            Log.w("EzenGate", "provision(ocr) 失败:" + checkResult.pos + " " + checkResult.expression)
        }
        // pos becomes code, so 0 means success.
        return ProvisionResult(
            checkResult.pos,
            checkResult.expression
        )
    }
}
