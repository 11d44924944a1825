package app.accessibility2

import android.graphics.RectF

/**
 * A key of the edit pad: its [bounds] in the view, its [action], a [label] (blank for icon keys),
 * the icon [mode] it draws and whether holding it repeats the action.
 */
class EditKey(
    val bounds: RectF,
    val action: ApiException?,
    val label: String,
    val mode: EditSession?,
    val repeatable: Boolean,
)
