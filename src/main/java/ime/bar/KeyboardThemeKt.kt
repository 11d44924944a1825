package ime.bar

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES

/** The palette to draw with: the chosen color scheme's palette for the effective mode
 *  (an explicit light/dark setting overriding the system) — or, for any other mode, the scheme's
 *  palette matching what the system is currently showing. */
fun resolveTheme(context: Context, mode: String, schemeId: String): KeyboardTheme {
    val theme = KeyboardThemeLookup.fromId(schemeId)
    // Any mode other than "dark" or "light" follows the system's current night mode.
    val dark =
        when (mode) {
            "dark" -> true
            "light" -> false
            else ->
                context.resources.configuration.uiMode.and(
                    UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
        }
    return if (dark) theme.dark else theme.light
}
