package app.compose

/**
 * The settings app's color theme, stored by [key] in `app_theme`. AppTheme and colorSchemeFor
 * pick the colors by position, so the order of the constants is fixed.
 */
enum class GhostBuffer(val key: String) {
    MINIMAL("minimal"),
    WARM("warm"),
    INK("ink"),
    FOREST("forest");

    companion object {
        /** The theme of a new install: `app_theme` defaults to "minimal". */
        val DEFAULT = MINIMAL
    }
}
