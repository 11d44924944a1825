package app.ime.ui

/**
 * A destination of the settings app. NavGraphContent picks each page and its title by [ordinal],
 * and AppNavigator saves its back stack as ordinals, so the order of the constants is fixed.
 */
enum class ActionKind {
    HOME,
    ACCOUNT,
    MEMBER,
    CLOUD_BACKUP,
    KEYBOARDS,
    MONGOL_SHARE,
    LAYOUT_DISPLAY,
    SYMBOLS,
    KEY_EFFECTS,
    APPEARANCE,
    TOOLBAR,
    SMART_INPUT,
    ASSIST_INPUT,
    VOICE,
    PHRASES,
    CLIPBOARD,
    SYNC,
    UI_LANGUAGE,
    WORDPACKS,
    TRANSLATE,
    PERMISSIONS,
    ABOUT,
    VERSION;

    /** Navigating to a top-level destination returns to the bottom of the stack instead of pushing. */
    val isTopLevel: Boolean get() = this == HOME
}
