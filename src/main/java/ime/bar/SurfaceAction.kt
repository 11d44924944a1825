package ime.bar

/** What a candidate-bar tool or button does. */
enum class SurfaceAction {
    MORE, KEYBOARD, ENCODING, CLIPBOARD, EMOJI, VOICE, TRANSLATE, EDIT, AI, PHOTO, PHRASE, SKIN, HEIGHT, ONE_HAND,
    COLLAPSE, CLOSE_SURFACE, CLIPBOARD_SETTINGS, PHRASE_ADD,
}
