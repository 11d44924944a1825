package ime.bar

/** Icons IconRenderer draws on keys and in the candidate bar. */
enum class ActionKind {
    KEYBOARD, KEYBOARD_RETURN, VOICE, BACKSPACE, COLLAPSE, CLIPBOARD, EMOJI, TRANSLATE, EDIT, SETTINGS,
    MORE, ASSISTANT, PHOTO, PHRASE, THEME, HEIGHT, ONE_HAND, ENCODING, ADD,
    CLOSE, CHECK, SWAP, GALLERY,
}
