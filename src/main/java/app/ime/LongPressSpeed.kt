package app.ime

/** How long a key is held before its long-press popup opens. */
enum class LongPressSpeed {
    SLOW, NORMAL, FAST;

    companion object {
        val all: List<LongPressSpeed> = entries
    }
}
