package ai.panel

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/** Reports its host as a button, or as a checkable radio button when [kind] is 5. */
class RoleAccessibilityDelegate(val kind: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        when (kind) {
            5 -> {
                info.className = "android.widget.RadioButton"
                info.isCheckable = true
                // Checked state mirrors host.isSelected, so the host's selected flag must track
                // the choice.
                info.isChecked = host.isSelected
            }
            else -> info.className = "android.widget.Button"
        }
    }
}
