package control

/** A panel that takes the keyboard's input while it is open. */
enum class PanelMode { TRANSLATE, EMOJI_SEARCH, KEYBOARD }
