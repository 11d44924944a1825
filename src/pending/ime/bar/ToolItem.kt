package ime.bar

/**
 * Only a KEYBOARD action gets long click, which opens the IME picker.
 */
internal data class ToolItem(
    val action: ToolKind,
    val icon: ToolIcon,
    val label: String,
    val dropOrder: Int,
)
