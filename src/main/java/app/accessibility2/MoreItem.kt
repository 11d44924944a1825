package app.accessibility2

import ime.bar.ActionKind

/**
 * Holds one action entry: its action, icon, label and whether it is accented.
 */
data class MoreItem(val action: ActionType, val icon: ActionKind, val label: String, val accent: Boolean)
