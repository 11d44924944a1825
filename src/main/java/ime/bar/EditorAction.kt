package ime.bar

/** What the enter key does in the current editor, as its label or glyph shows. */
enum class EditorAction { ENTER, GO, SEARCH, SEND, NEXT, DONE, PREVIOUS, TRANSLATE }
