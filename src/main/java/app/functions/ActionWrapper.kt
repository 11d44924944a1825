package app.functions

import androidx.activity.OnBackPressedCallback

internal class ActionWrapper : () -> Any? {
    private val kind: Int
    private val payload: Any?
    private val flag: Boolean

    constructor(action: () -> Unit, flag: Boolean) : this(1, action, flag)

    constructor(kind: Int, payload: Any?, flag: Boolean) {
        this.kind = kind
        this.payload = payload
        this.flag = flag
    }

    /**
     * Kind 0 applies flag to an OnBackPressedCallback, whose setter fires its callback. Kind 1 runs the action only
     * when flag is true. Other kinds pass the inverted flag to b. Every branch returns Unit.
     */
    override operator fun invoke(): Any? = when (kind) {
        0 -> {
            val source = payload as OnBackPressedCallback
            source.isEnabled = flag
            Unit
        }
        1 -> {
            if (flag) {
                (payload as () -> Unit)()
            }
            Unit
        }
        else -> {
            (payload as (Boolean) -> Unit)(!flag)
            Unit
        }
    }
}
