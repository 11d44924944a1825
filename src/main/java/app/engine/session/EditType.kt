package app.engine.session

/** How the composing text changed. */
enum class EditType { APPEND, DELETE, REPLACE }
