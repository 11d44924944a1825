package app.accessibility2

import android.view.View
import compat.insets.b_2
import app.accessibility.e_2

/**
 * Marks the host as a checkable radio button whose checked state is fixed when the delegate is
 * built.
 */
class RadioButtonDelegate(
    val mode: Int,
    val checked: Boolean,
) : b_2() {
    override fun b(
        host: View,
        node: e_2,
    ) {
        // Only mode 0 also passes checked to node.o. Mode 1 and every other value behave
        // identically.
        when (mode) {
            0 -> {
                a_3.onInitializeAccessibilityNodeInfo(host, node.a)
                node.i("android.widget.RadioButton")
                node.a.isCheckable = true
                node.h(checked)
                node.o(checked)
            }

            1 -> {
                a_3.onInitializeAccessibilityNodeInfo(host, node.a)
                node.i("android.widget.RadioButton")
                node.a.isCheckable = true
                node.h(checked)
            }

            else -> {
                a_3.onInitializeAccessibilityNodeInfo(host, node.a)
                node.i("android.widget.RadioButton")
                node.a.isCheckable = true
                node.h(checked)
            }
        }
    }
}
