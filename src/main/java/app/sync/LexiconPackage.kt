/*
 * Checks a lexicon upload envelope, gzips its JSON text and hashes the compressed bytes. build
 * decodes the envelope with the shared Json instance, which ignores unknown keys. It requires the
 * envelope's language to equal the caller's and its version to be the number 1 or 2, then
 * compresses and hashes the text.
 */
package app.sync

import cn.alsano.ime.core.sync.LexiconUpload
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream

class LexiconPackage(
    val lang: String,
    val version: Int,
    val body: ByteArray,
    val sha256: String,
) {
    companion object {
        val json = Json { ignoreUnknownKeys = true }

        fun build(lang: String, envelopeJson: String): LexiconPackage {
            val envelope = LexiconPackage.json.decodeFromString(
                LexiconUpload.Envelope.serializer(),
                envelopeJson,
            )
            // A missing lang, a non-primitive lang or a non-string lang becomes null, which fails
            // the check below.
            val packageLanguage = (envelope.lang as? JsonPrimitive)?.let {
                if (it.isString) it.content else null
            }
            // The version must be a bare number, not a quoted string.
            val packageVersion = (envelope.v as? JsonPrimitive)?.let {
                // A quoted version or a missing version becomes empty text, which is not in the
                // allowed set.
                if (!it.isString) it.content else ""
            } ?: ""
            // For example, lang "en" with v 2 passes, but v "2" or v 3 throws
            // IllegalArgumentException.
            require(packageLanguage == lang && packageVersion in setOf("1", "2")) {
                "词库模型版本或语种无效"
            }
            val raw = envelopeJson.toByteArray(Charsets.UTF_8)
            // The initial capacity is a third of the input size, at least 32 bytes, and the buffer
            // grows past it when needed.
            val body = ByteArrayOutputStream(maxOf(32, raw.size / 3)).use { out ->
                GZIPOutputStream(out).use { compressed ->
                    compressed.write(raw)
                }
                // The bytes are read after the gzip stream has closed, so its trailer is included.
                out.toByteArray()
            }
            // This cannot throw, because the check above lets only "1" or "2" through.
            val encoded = packageVersion.toInt()
            // The hash covers the gzipped body, not the envelope text, and is written as two
            // lowercase hex digits per byte.
            val sha256 = MessageDigest.getInstance("SHA-256")
                .digest(body)
                .joinToString("") { "%02x".format(it) }
            return LexiconPackage(
                lang = lang,
                version = encoded,
                body = body,
                sha256 = sha256,
            )
        }
    }
}
