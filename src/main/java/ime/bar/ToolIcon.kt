package ime.bar

/** Icon of a candidate-bar tool. */
enum class ToolIcon {
    COLLAPSE, CLIPBOARD, EMOJI, VOICE, TRANSLATE, EDIT, SETTINGS, MORE, AI, PHOTO, PHRASE, THEME, HEIGHT, ONE_HAND,
    ENCODING, KEYBOARD, ADD,
}
