/*
 * Value type for one installed file, pairing its byte size with its SHA-256 digest string.
 */
package app.offline

class ManifestEntry(
    val bytes: Long,
    val sha256: String,
) {
    /**
     * Two entries are equal only when both digest and byte count match, and manifest map
     * comparison relies on this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManifestEntry) return false
        if (sha256 != other.sha256) return false
        if (bytes != other.bytes) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sha256.hashCode()
        result = 31 * result + bytes.hashCode()
        return result
    }

    override fun toString(): String {
        return "Entry(" +
            "sha256=${sha256}, " +
            "bytes=${bytes}" +
            ")"
    }
}
