/*
 * Makes a host view present itself to accessibility services as a checkable radio button. Its
 * checked state comes from the constructor and cannot change, so a new state needs a new delegate.
 */
package app.accessibility2

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class RadioButtonDelegate(
    val mode: Int,
    val checked: Boolean,
) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        node: AccessibilityNodeInfoCompat,
    ) {
        // Only mode 0 also passes checked to the selected state. Mode 1 and every other value
        // behave identically.
        when (mode) {
            0 -> {
                // The default node fill runs first, so the class name and checked flags set after
                // it replace whatever values the host supplied.
                super.onInitializeAccessibilityNodeInfo(host, node)
                // Services read the host by this class name, so even a plain view is announced as
                // a radio button.
                node.className = "android.widget.RadioButton"
                node.isCheckable = true
                node.isChecked = checked
                node.isSelected = checked
            }

            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, node)
                node.className = "android.widget.RadioButton"
                node.isCheckable = true
                node.isChecked = checked
            }

            else -> {
                super.onInitializeAccessibilityNodeInfo(host, node)
                node.className = "android.widget.RadioButton"
                node.isCheckable = true
                node.isChecked = checked
            }
        }
    }
}
