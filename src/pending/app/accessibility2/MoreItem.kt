package app.accessibility2

/**
 * One entry shown by ActionButtonView. accent draws the icon and label in the accent colour, with
 * a bold label.
 */
internal data class MoreItem(val action: ActionType, val icon: IconId, val label: String, val accent: Boolean)
