package app.ime

/** An entry that lists of the keyboard tell apart by its [key]. */
interface ImeEntry {
    val key: Any?
}
