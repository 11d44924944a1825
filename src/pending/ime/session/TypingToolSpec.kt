/*
 * Describes one bar tool: its action, icon, label resource and drop order.
 */
package ime.session

import ime.bar.BarAction
import ime.bar.BarIcon

internal data class TypingToolSpec(
    val action: BarAction,
    val icon: BarIcon,
    val labelRes: Int,
    val dropOrder: Int,
)
