package app.ime

/** Whether the space key commits the first candidate. */
enum class SpaceSelectMode {
    AUTO, ON, OFF;

    companion object {
        val all: List<SpaceSelectMode> = entries
    }
}
