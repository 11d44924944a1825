package app.ime

/** Punctuation in dictated text: as recognised, removed, or the script's own marks. */
enum class VoicePunctStyle {
    AS_IS, NONE, NATIVE;

    companion object {
        val all: List<VoicePunctStyle> = entries
    }
}
