/*
 * Hashes bytes with SHA-256, returning 64 lowercase hex characters.
 */
package app.account

import java.security.MessageDigest

object DigestUtil {
    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
