/*
 * Keyboard mode that shows the tool page for one EditAction.
 */
package ime.session

/** 工具页面模式。 */
internal data class ToolState(val page: EditAction) : KeyboardMode {
    override fun toString(): String = "Tool(page=$page)"
}
