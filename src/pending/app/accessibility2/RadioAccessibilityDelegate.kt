/*
 * Runs the default node setup first and then overwrites the class name, the checkable flag and the
 * checked state on that node. These values therefore take precedence over whatever the superclass
 * filled in. The checkable flag is set through the unwrapped platform node.
 */
package app.accessibility2

import android.view.View
import android.widget.RadioButton
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Reports the host as a checkable `RadioButton` whose checked state follows [item].
 */
internal class RadioAccessibilityDelegate(
  private val item: RadioOption,
) : AccessibilityDelegateCompat() {
  override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
    val platform = info.unwrap()
    super.onInitializeAccessibilityNodeInfo(host, info)
    info.setClassName(RadioButton::class.java.name)
    platform.isCheckable = true
    info.setChecked(item.checked)
  }
}
