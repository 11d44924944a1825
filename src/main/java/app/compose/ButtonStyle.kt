package app.compose

/** How a button of the settings app is drawn: filled, outlined or as plain text. */
enum class ButtonStyle {
    PRIMARY,
    OUTLINE,
    TEXT,
}
