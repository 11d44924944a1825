package ime.session2

/**
 * 组合输入开关的状态机。
 *
 * - [mode] —— 当前模式：自动、一次开、一次关或锁定
 * - [autoCommitFlag] —— 当 [mode] == [Mode.AUTO] 时的实际开关
 * - [context] / [generation] —— 文本上下文与生成号
 */
class ComposingState {

    enum class Mode { AUTO, ONCE_ON, ONCE_OFF, LOCKED }

    var mode: Mode = Mode.AUTO
    var autoCommitFlag: Boolean = false
    var context: Context? = null
    var generation: Long? = null

    /** 是否处于一次性模式。 */
    val isOnceMode: Boolean get() = mode == Mode.ONCE_ON || mode == Mode.ONCE_OFF

    val isLocked: Boolean get() = mode == Mode.LOCKED

    /** 当前开关是否生效；Auto 模式下取 [autoCommitFlag]。 */
    val isEnabled: Boolean
        get() = when (mode) {
            Mode.AUTO -> autoCommitFlag
            Mode.ONCE_ON -> true
            Mode.ONCE_OFF -> false
            // LOCKED always counts as enabled, whatever autoCommitFlag holds.
            Mode.LOCKED -> true
        }

    /**
     * 文本含有字母码点时：非锁定模式回到 Auto，并清空上下文与生成号。
     */
    fun onTextChanged(text: String) {
        // Text with no letter code point leaves all state untouched.
        if (!text.codePoints().anyMatch(Character::isLetter)) return
        // LOCKED survives text changes, but context and generation are still cleared.
        if (!isLocked) {
            mode = Mode.AUTO
        }
        context = null
        generation = null
    }

    fun reset() {
        mode = Mode.AUTO
        // Unlike onTextChanged, reset also clears autoCommitFlag and unlocks.
        autoCommitFlag = false
        context = null
        generation = null
    }
}
