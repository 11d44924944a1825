/*
 * Pairs a file with a checked 64-hex-digit SHA-256 digest that decodeHash turns into 32 raw bytes.
 */
package app.engine.session

import java.io.File

data class ChineseInputSpec(val file: File, val sha256: String) {
    init {
        require("""[0-9a-fA-F]{64}""".toRegex().matches(sha256))
    }

    fun decodeHash() : ByteArray = ByteArray(32) {
        sha256.substring(2 * it, 2 * it + 2).toInt(16).toByte()
    }
}
