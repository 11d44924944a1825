/*
 * Holds the text before and after a voice edit plus a cursor, compared by value across all three
 * fields.
 */
package ai.panel

/**
 * 语音编辑的快照。
 *
 * @param before 编辑前的文本
 * @param cursor 光标位置
 * @param after 编辑后的文本
 */
class VoiceEditorSnapshot(
    val before: String,
    val cursor: Int,
    val after: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoiceEditorSnapshot) return false
        return before == other.before && after == other.after && cursor == other.cursor
    }

    /**
     * Combines before, after and cursor with multiplier 31, covering the same fields that equals
     * compares.
     */
    override fun hashCode(): Int = (before.hashCode() * 31 + after.hashCode()) * 31 + cursor.hashCode()

    override fun toString(): String = "VoiceEditorSnapshot(before=$before, after=$after, cursor=$cursor)"
}
