package app.ime

/** Encoding of the traditional Mongolian text that the keyboard commits. */
enum class MongolianEncodingMode {
    ANDROID, UNICODE, MENKSOFT, GB2010;

    companion object {
        val all: List<MongolianEncodingMode> = entries
    }
}
