/*
 * Starts an AI assist session for the focused editor when the panel is idle and has a session: it
 * stores a new AssistSession, keyed by the editor's id and carrying the panel's current mode, on
 * the service and then shows the Latin surface.
 */
package ai.panel

import android.view.View
import ime.session.AssistSession
import ime.session.ImeController

// 两个 tag 的处理相同：以当前模式切换到 AI 编辑层
class ModeClickListener(val panel: AiPanelView, val tag: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (tag) {
            0 -> {
                val currentPanel = panel
                // A loading panel, a missing session or missing editor info returns before
                // assistSession is replaced, so the surface changes only after a new session was
                // stored.
                if (currentPanel.loading) return
                val currentSession = currentPanel.session ?: return
                val mode = currentPanel.mode
                val impeService = currentSession.service

                val currentInputEditorInfo = impeService.service.currentInputEditorInfo ?: return
                val key = ImeController.editorIdOf(currentInputEditorInfo)

                impeService.assistSession = AssistSession(key, mode)
                impeService.showLatinSurface()
            }
            else -> {
                val currentPanel = panel
                if (currentPanel.loading) return
                val currentSession = currentPanel.session ?: return
                val mode = currentPanel.mode
                val impeService = currentSession.service

                val currentInputEditorInfo = impeService.service.currentInputEditorInfo ?: return
                val key = ImeController.editorIdOf(currentInputEditorInfo)

                impeService.assistSession = AssistSession(key, mode)
                impeService.showLatinSurface()
            }
        }
    }
}
