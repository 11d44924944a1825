/*
 * Holds process-wide licence state and the helpers around it: wiping a directory, writing licence
 * text through a temporary file and a rename, signing a device proof and reading a JWT expiry.
 * buildProof reads the ECDSA signing key and the ECDH and ECDSA public keys from the Android
 * Keystore. It hashes the ECDH key into a thumbprint and signs a fixed line-based text with
 * SHA256withECDSA. Everything is returned as unpadded URL-safe Base64 inside a DeviceProof.
 */
package app.ocr

import android.content.Context
import android.util.Base64
import app.license.ui.DeviceLicenseUi
import java.io.File
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * 授权验证接口: the licence file, the device proof and the offline engine's native-library
 * state. The OCR model decryption (provision2) is still in src/pending/app/ocr/LicenseGate.kt.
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

        // Bottom-up order visits children before their directory, so each directory is empty when
        // its delete runs. dir itself is deleted last.
        dir.walkBottomUp().forEach { file ->
            if (file.isFile) {
                try {
                    val size = file.length()
                    // Files of 1 byte up to 64 MiB (67 108 864 bytes) are truncated to zero length
                    // before deletion. Empty or larger files are only deleted, and truncation
                    // errors are ignored.
                    if (size in 1..(64 * 1024 * 1024)) {
                        file.writeBytes(ByteArray(0))
                    }
                } catch (_: Throwable) {
                }
            }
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
        val temporary = File(target.parentFile, target.name + ".tmp")
        val normalizedText = licenseText.trim().toString()
        temporary.writeText(normalizedText)
        // If the rename fails, the existing target is deleted and the rename is tried once more.
        // If that also fails, the text stays in the .tmp file.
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
        // Any other purpose throws IllegalArgumentException before the Keystore is touched.
        require(purpose == "activate" || purpose == "verify") {
            "purpose 必须是 activate 或 verify"
        }
        DeviceLicenseUi.createDeviceKeys()
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = DeviceLicenseUi.getPrivateKeyEntry("com.ezen.license.device.ecdsa.p256.v1", ks)
        val dhPublicKey = DeviceLicenseUi.getPublicKeyFromCert("com.ezen.license.device.ecdh.p256.v1", ks)
        val proofPublicKey = DeviceLicenseUi.getPublicKeyFromCert("com.ezen.license.device.ecdsa.p256.v1", ks)
        val timestamp = System.currentTimeMillis() / 1000L
        val dhPublicBytes = dhPublicKey.encoded
        // SHA-256 yields 32 bytes, which encode to 43 characters without padding.
        val keyThumbprint = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(dhPublicBytes),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        // The signed text is seven newline-terminated lines (header, purpose, then five
        // Base64-encoded fields) followed by the timestamp with no trailing newline. Any change in
        // order or encoding changes the signed bytes.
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
            // Runs after the Base64 strings are built, so zeroing the byte arrays does not affect
            // the returned proof.
            canonical.fill(0)
            signature.fill(0)
        }
    }

    /**
     * 读取 JWT 载荷中的 exp；无法解析时返回 0
     */
    fun parseExpiry(token: String?): Long {
        // Returns 0 for a null token, a token that does not have exactly three dot-separated
        // parts, an undecodable or non-JSON payload, or a payload without exp.
        if (token == null) return 0
        return try {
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
}
