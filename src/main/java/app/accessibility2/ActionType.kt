package app.accessibility2

/** An action of the "more" grid. */
enum class ActionType {
    ASSISTANT, PHOTO, CLIPBOARD, EMOJI, ONE_HAND, TRANSLATE, EDIT, PHRASE, IME_PICKER, VOICE_INPUT, CLOSE,
    THEME, SETTINGS, ENCODING,
}
