package app.update

/**
 * The update dialog's switch: while [enabled], opening the download link leaves the dialog open,
 * and copying the link runs the dialog's own action instead of closing it.
 */
class ToggleState(val enabled: Boolean)
