package ime.session

import ime.bar.ImeContainerView
import app.ime.OneHandMode

internal class EdgeSwitchTask(
    private val owner: ImeController,
    private val callback: ImeContainerView,
    private val kind: Int,
) : () -> Unit {
    /**
     * kind 0 toggles the side. Any other kind turns one-hand off. The theme is passed through
     * unchanged in both cases.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                // Left moves to right; any other side moves to left.
                val next = when (owner.graph.settings.getOneHandMode()) {
                    OneHandMode.LEFT -> OneHandMode.RIGHT
                    else -> OneHandMode.LEFT
                }
                // The setting is saved before the view is updated, so the view applies the value
                // that was stored.
                owner.graph.settings.saveOneHandMode(next)
                callback.applyState(next, owner.theme)
            }

            else -> {
                owner.graph.settings.saveOneHandMode(OneHandMode.OFF)
                callback.applyState(OneHandMode.OFF, owner.theme)
            }
        }
    }
}
