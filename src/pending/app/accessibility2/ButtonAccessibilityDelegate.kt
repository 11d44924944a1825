package app.accessibility2

import android.view.View
import app.accessibility.NodeInfo
import compat.insets.AccessibilityDelegateBase

class ButtonAccessibilityDelegate : AccessibilityDelegateBase() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: NodeInfo) {
        platformDelegate.onInitializeAccessibilityNodeInfo(host, info.raw)
        // Set after the platform fills the node, so this class name wins.
        info.setClassName("android.widget.Button")
    }
}
