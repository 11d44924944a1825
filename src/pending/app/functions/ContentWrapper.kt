/*
 * Composable content lambda that, for kind 0, shows a BackHandler bound to the stored flag and
 * action, and otherwise shows CommitEntry for the stored EntryState.
 */
package app.functions

import androidx.compose.runtime.Composer
import app.commit.CommitEntry
import app.compose.ui.BackHandler
import app.state.EntryState

internal class ContentWrapper : (Composer, Int) -> Unit {
    private val kind: Int
    private val flag: Boolean
    private val receiver: Any
    private val flags: Int

    constructor(receiver: EntryState, flag: Boolean, flags: Int) : this(1, flag, receiver, flags)

    constructor(flag: Boolean, flags: Int, action: () -> Unit) : this(0, flag, action, flags)

    private constructor(kind: Int, flag: Boolean, receiver: Any, flags: Int) {
        this.kind = kind
        this.flag = flag
        this.receiver = receiver
        this.flags = flags
    }

    /**
     * The incoming changed value is not used; the stored flags are passed on instead, with the
     * lowest bit set.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> BackHandler(flag, receiver as () -> Unit, composer, flags or 1)
            else -> CommitEntry.show(receiver as EntryState, flag, composer, K.d_2.W(flags or 1))
        }
    }
}
