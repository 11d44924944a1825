/*
 * Checks that the stored licence token is a device activation bound to the given fingerprint, then
 * decrypts the OCR resource files from sourceDir into targetDir. provision2 walks a chain of
 * checks in order: licence file readable, checkLicense passing, fingerprint given, dev claim
 * present, device certificate verified, aud equal to the fingerprint and lk present. Each failure
 * yields an ExpressionParser with code -20 and a message. After all checks pass, the device key is
 * recovered and used for decryption. A zero code narrows targetDir to owner-only access, any other
 * code is logged, and either way the code and message return as a ProvisionResult.
 */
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
// The rest of this object (the native-library flag, saveLicense, buildProof, parseExpiry,
// wipeDirectory) is in src/main/java/app/ocr/LicenseGate.kt.
object LicenseGate {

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
        // checkResult takes the value of whichever branch ends the chain: pos is its code and
        // expression its message.
        val checkResult = if (licenseJwt == null) {
            ExpressionParser(
                -20,
                "读不到授权文件（ezen.lic）"
            )
        } else {
            val licenseCheck = LicenseUtils.checkLicense(context)
            if (licenseCheck.isAtEnd) {
                // An empty fingerprint is rejected before any claim is read, so it never reaches
                // the aud comparison.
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
                            // The comparison is exact, so aud "A1" with fingerprint "a1" fails.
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
                                    // The labelled run yields either the -26 result of a failed
                                    // key unwrap or whatever decryptDirectory returns. On this
                                    // path, decryption decides the final code.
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
                                            // The key bytes are zeroed whether decryption returns
                                            // or throws. An exception from decryptDirectory
                                            // propagates out of provision2.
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
        if (checkResult.pos == 0) {
            try {
                // Clearing each permission for everyone and then granting it to the owner leaves
                // the directory readable, writable and executable by the owner only. Failures here
                // are ignored and do not change the returned code.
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
        return ProvisionResult(
            checkResult.pos,
            checkResult.expression
        )
    }
}
