package app.accessibility2

import cn.alsano.ime.R

/** The tabs of the emoji picker; [labelRes] is the tab's label. */
enum class EmojiCategory(val labelRes: Int) {
    EMOJI(R.string.emoji_tab_emoji),
    SYMBOLS(R.string.emoji_tab_symbols),
    KAOMOJI(R.string.emoji_tab_kaomoji),
}
