package ime.session

/** A page the keyboard area can show in place of the keys. */
enum class EditAction { CLIPBOARD, SYMBOLS, EMOJI, EDIT, PHRASE, SELECT, NAVIGATION, ACTIONS, KEYBOARD, THEME, ENCODING }
