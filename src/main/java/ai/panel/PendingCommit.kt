package ai.panel

/**
 * 识别出的待确认上屏文本。
 *
 * @param polishFailed 整理（文本模型）失败，[text] 为未经整理的文本。
 */
data class PendingCommit(
    val text: String,
    val failure: Failure?,
    val polishFailed: Boolean,
)
