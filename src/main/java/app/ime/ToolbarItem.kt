package app.ime

/** A button of the candidate bar's toolbar, stored by [code] in `toolbar_items`. */
enum class ToolbarItem {
    CLIPBOARD, EMOJI, VOICE, TRANSLATE, EDIT, ASSISTANT, PHOTO, PHRASE, THEME, HEIGHT, ONE_HAND, ENCODING;

    val code: String get() = name.lowercase()

    companion object {
        val all: List<ToolbarItem> = entries
        val defaults: List<ToolbarItem> = entries.take(6)
    }
}
