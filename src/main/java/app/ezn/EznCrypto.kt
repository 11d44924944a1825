/*
 * Gathers unrelated static helpers: reading one claim from a JWT payload, Compose string and image
 * helpers, and decryption of .ezn files. Decryption runs decryptDirectory, then decryptFile, then
 * openSecretBox. The directory walk mirrors the source tree. Each file is read as a fixed header
 * followed by tagged chunks. Each chunk is opened as an XSalsa20-Poly1305 box whose nonce is built
 * from the header's base and the chunk index. BitmapImage delegates to Image, and no helper keeps
 * state between calls.
 */
package app.ezn

// The velocity-tracker, request-body and vector-copy members, copies of Compose and OkHttp
// internals, stay in src/pending/app/ezn/EznCrypto.kt.

import android.util.Base64
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import app.accessibility2.ExpressionParser
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.regex.Pattern
import kotlin.experimental.and
import org.bouncycastle.crypto.engines.XSalsa20Engine
import org.bouncycastle.crypto.macs.Poly1305
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV
import org.json.JSONObject

abstract class EznCrypto {
    abstract fun update()

    companion object {
        // Splitting on a literal dot drops trailing empty strings, so "a.b." yields two parts and
        // returns null. Only a token with exactly three parts goes on, and only its middle segment
        // is decoded and parsed as UTF-8 JSON.
        @JvmStatic
        fun getJwtClaim(token: String, claim: String): String? {
            try {
                val parts = Pattern.compile("\\.").split(token)
                if (parts.size != 3) {
                    return null
                }
                val jSONObject = JSONObject(String(Base64.decode(parts[1], 11), StandardCharsets.UTF_8))
                // The null fallback makes an absent claim return null.
                val optString = jSONObject.optString(claim, null)
                return optString
            } catch (e: Exception) {
                return null
            }
        }

        // Opens a box laid out as a 16-byte Poly1305 tag followed by length − 16 bytes of XSalsa20
        // ciphertext, and returns the plaintext, or null when the tag does not match. A nonce that
        // is not 24 bytes or a key that is not 32 bytes throws IllegalArgumentException.
        @JvmStatic
        fun openSecretBox(length: Int, box: ByteArray, nonce: ByteArray, key: ByteArray): ByteArray? {
            val engine = XSalsa20Engine()
            val keyCopy = key.copyOf()
            val nonceCopy = nonce.copyOf()

            if (nonceCopy.size != 24) {
                throw IllegalArgumentException("XSalsa20 requires exactly 24 bytes of IV")
            }
            if (keyCopy.size != 32) {
                throw IllegalArgumentException("XSalsa20 requires a 256 bit key")
            }

            if (keyCopy.size != 16 && keyCopy.size != 32) {
                throw IllegalArgumentException("XSalsa20 requires 128 bit or 256 bit key")
            }
            engine.init(false, ParametersWithIV(KeyParameter(keyCopy), nonceCopy))
            // The first 32 keystream bytes form the clamped Poly1305 key
            val polyKey = ByteArray(32)
            // Encrypting 32 zero bytes yields the raw keystream; the later ciphertext decryption
            // continues from keystream byte 32.
            engine.processBytes(ByteArray(32), 0, 32, polyKey, 0)
            // Poly1305 clamping of r clears the top four bits of bytes 3, 7, 11 and 15 and the low
            // two bits of bytes 4, 8 and 12.
            polyKey[3] = (polyKey[3] and 0x0f)
            polyKey[7] = (polyKey[7] and 0x0f)
            polyKey[11] = (polyKey[11] and 0x0f)
            polyKey[15] = (polyKey[15] and 0x0f)
            polyKey[4] = (polyKey[4] and 0xfc.toByte())
            polyKey[8] = (polyKey[8] and 0xfc.toByte())
            polyKey[12] = (polyKey[12] and 0xfc.toByte())
            // length counts the tag plus the ciphertext, so callers pass at least 16 and a box
            // holding at least length bytes.
            val macLen = length - 16
            val poly = Poly1305()
            val polyKeyCopy = polyKey.copyOf()
            poly.init(KeyParameter(polyKeyCopy))
            // MAC over the ciphertext that follows the 16-byte tag
            poly.update(box, 16, macLen)
            val mac = ByteArray(16)
            poly.doFinal(mac, 0)

            try {
                // Constant-time comparison with the stored tag
                var diff = 0
                var i = 0
                while (i < 16) {
                    diff = diff or (mac[i].toInt() xor box[i].toInt())
                    i++
                }
                // A mismatch returns null before any ciphertext is decrypted.
                if (diff != 0) {
                    return null
                }
                // The plaintext has the ciphertext's length macLen; an empty ciphertext returns an
                // empty array.
                val plain: ByteArray = ByteArray(macLen)
                engine.processBytes(box, 16, macLen, plain, 0)
                return plain
            } finally {
                // Runs on both the null and the success path, so the one-time key and the computed
                // tag do not outlive the call.
                Arrays.fill(polyKey, 0.toByte())
                Arrays.fill(mac, 0.toByte())
            }
        }

        // Resolves a string resource during composition; an id with no matching resource makes
        // getString throw Resources.NotFoundException.
        @JvmStatic
        @Composable
        fun getStringResource(id: Int): String {
            // Reading the configuration ties the result to configuration changes
            LocalConfiguration.current
            val context = LocalContext.current
            return context.resources.getString(id)
        }

        @JvmStatic
        @Composable
        fun getStringResourceFormatted(id: Int, formatArgs: Array<Any>): String {
            LocalConfiguration.current
            val context = LocalContext.current
            // formatArgs are spread into getString, which uses the resource text as the format
            // string.
            return context.resources.getString(id, *formatArgs)
        }

        @JvmStatic
        @Composable
        fun Image(
            painter: Painter,
            contentDescription: String?,
            modifier: Modifier,
            alignment: Alignment,
            contentScale: ContentScale,
            alpha: Float,
            colorFilter: ColorFilter?
        ) {
            // Semantics are attached only when a description is given, so a null description adds
            // no accessibility text; mergeDescendants = false keeps this node's semantics
            // separate.
            var semanticsModifier: Modifier = Modifier
            if (contentDescription != null) {
                semanticsModifier = Modifier.semantics(mergeDescendants = false) {
                    this.contentDescription = contentDescription
                }
            }
            // The chain applies the caller's modifier first, then semantics, then
            // clipToBounds, and paint last.
            val painterModifier = modifier.then(semanticsModifier).clipToBounds()
                .paint(painter, alignment = alignment, contentScale = contentScale, alpha = alpha, colorFilter = colorFilter)

            // The Box has no content; its drawing and intrinsic sizing come entirely from the
            // modifier chain.
            return Box(modifier = painterModifier)
        }

        @JvmStatic
        @Composable
        fun BitmapImage(bitmap: ImageBitmap, contentDescription: String?, modifier: Modifier, contentScale: ContentScale) {
            val alignment = Alignment.Center
            // remember keyed on bitmap keeps one painter per bitmap instance and builds a new one
            // only when a different bitmap arrives; the source rectangle covers the whole bitmap.
            val painter = remember(bitmap) {
                BitmapPainter(bitmap, IntOffset(0, 0), IntSize(bitmap.width, bitmap.height), FilterQuality.Low)
            }
            // Fixed centre alignment, full opacity and no colour filter.
            return Image(painter, contentDescription, modifier, alignment, contentScale, 1.0f, null)
        }

        // Mirrors sourceDir into targetDir, decrypting each .ezn file. The first non-zero pos from
        // a file or subdirectory is returned at once, so files already written stay and the
        // remaining entries are not visited.
        @JvmStatic
        fun decryptDirectory(sourceDir: File, targetDir: File, key: ByteArray): ExpressionParser {
            // A null listing, such as a path that is not a directory, counts as success and
            // creates nothing; an empty directory still gets its target directory created.
            val children = sourceDir.listFiles() ?: return ExpressionParser(0, "")
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                return ExpressionParser(-22, "无法创建解密输出目录")
            }
            for (child in children) {
                if (child.isDirectory) {
                    val subResult = decryptDirectory(child, File(targetDir, child.name), key)
                    if (subResult.pos != 0) return subResult
                } else if (child.name.endsWith(".ezn")) {
                    // Drops the four-character extension: a.txt.ezn becomes a.txt.
                    val plainName = child.name.substring(0, child.name.length - 4)
                    val dst = File(targetDir, plainName)
                    val r = decryptFile(child, dst, key)
                    if (r.pos != 0) return r
                } else {
                    // Only .ezn files and subdirectories are accepted; anything else is refused.
                    return ExpressionParser(-23, "密文目录含非 .ezn 文件，拒绝复制潜在明文：${child.name}")
                }
            }
            return ExpressionParser(0, "")
        }

        // Streams one file: a header, then chunks of a 16-byte tag plus ciphertext, each opened
        // with openSecretBox and written once verified. Any failure sets result and leaves
        // completed false, so the partial output is deleted.
        private fun decryptFile(src: File, dst: File, key: ByteArray): ExpressionParser {
            val headerSize = 4 + 4 * 4 + 16 // magic "EZN1", version byte, chunk size, plain length, 16-byte nonce base
            val header = ByteArray(headerSize)
            var result = ExpressionParser(0, "")
            var completed = false
            var nonceBase: ByteArray? = null
            var cipherBuf: ByteArray? = null
            try {
                FileInputStream(src).use { fis ->
                    FileOutputStream(dst).use { fos ->
                        var n = 0
                        // read may return fewer bytes than asked, so it loops until the header is
                        // full or the stream ends.
                        while (n < headerSize) {
                            val r = fis.read(header, n, headerSize - n)
                            if (r < 0) break
                            n += r
                        }
                        // As read, bytes 0-3 must be E, Z, N, 1 and byte 4 must be 1. Bytes 5-7
                        // are not read. Bytes 8-11 hold the chunk size and bytes 12-19 the
                        // plaintext length, both little-endian, and bytes 20-35 hold the nonce
                        // base.
                        if (n != headerSize || header[0] != 'E'.code.toByte() || header[1] != 'Z'.code.toByte() ||
                            header[2] != 'N'.code.toByte() || header[3] != '1'.code.toByte() || header[4] != 1.toByte()
                        ) {
                            result = ExpressionParser(-23, "密文不是合法的 EZN1 格式")
                            // return@use leaves the inner use block; both streams still close, and
                            // with completed false the finally block deletes dst.
                            return@use
                        }
                        val chunkSize = (header[8].toInt() and 0xff) or
                            ((header[9].toInt() and 0xff) shl 8) or
                            ((header[10].toInt() and 0xff) shl 16) or
                            ((header[11].toInt() and 0xff) shl 24)
                        var plainTotal = 0L
                        for (i in 0 until 8) {
                            plainTotal = plainTotal or ((header[12 + i].toLong() and 0xffL) shl (8 * i))
                        }
                        // The chunk size must lie between 1 and 16 MiB, which bounds the buffer
                        // allocated below.
                        if (chunkSize <= 0 || chunkSize > 16 * 1024 * 1024) {
                            result = ExpressionParser(-23, "密文块大小不合法")
                            return@use
                        }
                        nonceBase = header.copyOfRange(4 + 4 * 4, headerSize)
                        val base = nonceBase
                        // One buffer sized for the largest chunk plus its tag is reused for every
                        // chunk.
                        val cipherChunk = ByteArray(chunkSize + 16)
                        cipherBuf = cipherChunk
                        var remain = plainTotal
                        var index = 0L
                        // For example, plainTotal 10 and chunkSize 4 give chunks of 4, 4 and 2
                        // plaintext bytes, read as 20, 20 and 18 bytes with indices 0, 1 and 2. A
                        // plainTotal of 0 writes an empty file and still counts as completed.
                        while (remain > 0) {
                            val plainLen = minOf(chunkSize.toLong(), remain).toInt()
                            val cipherLen = plainLen + 16
                            n = 0
                            while (n < cipherLen) {
                                val r = fis.read(cipherChunk, n, cipherLen - n)
                                if (r < 0) break
                                n += r
                            }
                            // A short read means the file ends before the length declared in the
                            // header.
                            if (n != cipherLen) {
                                result = ExpressionParser(-23, "密文长度异常，可能已损坏")
                                return@use
                            }
                            // Per-chunk nonce: 16-byte base followed by the little-endian chunk index
                            val nonce = ByteArray(24)
                            System.arraycopy(base, 0, nonce, 0, 16)
                            // Because the index is part of the nonce, a chunk moved to another
                            // position is opened with a different nonce from the one it was sealed
                            // with.
                            for (i in 0 until 8) nonce[16 + i] = ((index ushr (8 * i)) and 0xffL).toByte()
                            // Only cipherLen bytes of the shared buffer are used, so bytes left
                            // over from a longer earlier chunk are ignored.
                            val plain = openSecretBox(cipherLen, cipherChunk, nonce, key)
                                ?: run {
                                    Arrays.fill(nonce, 0.toByte())
                                    result = ExpressionParser(-24, "解密失败：数据密钥不符或密文被篡改")
                                    return@use
                                }
                            try {
                                // Each chunk is written only after its tag matched, and the
                                // plaintext array is zeroed right after.
                                fos.write(plain)
                            } finally {
                                Arrays.fill(nonce, 0.toByte())
                                Arrays.fill(plain, 0.toByte())
                            }
                            remain -= plainLen
                            index++
                        }
                        // Bytes left after the declared chunks mean the header length does not
                        // match the stored data.
                        if (fis.read() >= 0) {
                            result = ExpressionParser(-23, "密文长度异常，可能已损坏")
                            return@use
                        }
                        // Set only when every declared chunk was read, verified and written.
                        completed = true
                    }
                }
            } catch (e: Exception) {
                // I/O errors and the key-size IllegalArgumentException from openSecretBox both end
                // here with code -22.
                result = ExpressionParser(-22, "解密读写失败：${e.message}")
            } finally {
                Arrays.fill(header, 0.toByte())
                nonceBase?.let { Arrays.fill(it, 0.toByte()) }
                cipherBuf?.let { Arrays.fill(it, 0.toByte()) }
                // This runs after both use blocks have closed the streams, so the incomplete
                // output can be deleted; the header and buffers are zeroed on every path.
                if (!completed && dst.exists()) dst.delete()
            }
            return result
        }
    }
}
