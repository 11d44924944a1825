/*
 * A locked input prefix whose start position can be reassigned.
 */
package ime.session2

/**
 * 一次锁定的前缀。[rawKeys] 为输入码，[start] 为起始位置，[lockedText] 为对应的候选文本。
 */
internal data class Lock (
    val rawKeys: String,
    var start: Int,
    val lockedText: String
) {
    /**
     * Combines start, rawKeys and lockedText with multiplier 31, so the hash changes whenever
     * start moves.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = result * 31 + rawKeys.hashCode()
        return result * 31 + lockedText.hashCode()
    }

    override fun toString(): String = "Lock(start=$start, rawKeys=$rawKeys, lockedText=$lockedText)"
}
