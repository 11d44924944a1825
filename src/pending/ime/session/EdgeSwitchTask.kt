package ime.session

import ime.bar.ImeContainerView
import ime.config.HandSide

internal class EdgeSwitchTask(
    private val owner: ImeController,
    private val callback: ImeContainerView,
    private val kind: Int,
) : () -> Unit {
    /**
     * kind 0 toggles the side. Any other kind turns one-hand off. oneHandMode is passed through
     * unchanged in both cases.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                // Left moves to right; any other side moves to left.
                val next = when (owner.graph.settings.handSide()) {
                    HandSide.LEFT -> HandSide.RIGHT
                    else -> HandSide.LEFT
                }
                // The setting is saved before the view is updated, so the view applies the value
                // that was stored.
                owner.graph.settings.setHandSide(next)
                callback.applyState(next, owner.oneHandMode)
            }

            else -> {
                owner.graph.settings.setHandSide(HandSide.OFF)
                callback.applyState(HandSide.OFF, owner.oneHandMode)
            }
        }
    }
}
