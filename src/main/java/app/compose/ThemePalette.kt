package app.compose

/** Colors of a picture of vertical text: its background and its text, as ARGB ints. */
enum class ThemePalette(val backgroundColor: Int, val textColor: Int) {
    LIGHT(0xFFFFFFFF.toInt(), 0xFF1B1B1F.toInt()),
    DARK(0xFF1B1B1F.toInt(), 0xFFF2F0F4.toInt()),
    PAPER(0xFFF4ECD8.toInt(), 0xFF3B2F1E.toInt()),
}
