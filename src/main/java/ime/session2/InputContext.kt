package ime.session2

/**
 * 编辑上下文快照：目标对象、文本、文本偏移以及选区起止位置。
 */
data class Context(
    val target: Any,
    val text: String,
    val textOffset: Int,
    val selectionStart: Int,
    val selectionEnd: Int,
)
