/*
 * Wraps an InputMode as a KeyboardMode with a short debug string.
 */
package ime.session

import ai.panel.InputMode

/** AI 输入模式。 */
internal data class AiMode(val mode: InputMode) : KeyboardMode {
    override fun toString(): String = "Ai(mode=$mode)"
}
