package ime.bar

import cn.alsano.ime.R

/** A keyboard skin (preference `keyboard_skin`) with its light and dark palettes. */
enum class KeyboardStyle(val id: String, val labelRes: Int, val light: KeyboardTheme, val dark: KeyboardTheme) {
    PAPER("paper", R.string.keyboard_style_paper, KeyboardTheme.LIGHT, KeyboardTheme.DARK),
}
