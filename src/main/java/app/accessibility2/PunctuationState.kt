/*
 * Maps each group of the emoji catalog to its `@key` header word and to the string resource that
 * labels it. There are ten groups, and each key is its constant's name in lower case, e.g. FLAGS
 * has "flags".
 */
package app.accessibility2

import cn.alsano.ime.R

/** A group of the emoji catalog; [key] is its `@key` header line. */
enum class PunctuationState(val key: String, val labelRes: Int) {
    SMILEYS("smileys", R.string.emoji_group_smileys),
    PEOPLE("people", R.string.emoji_group_people),
    ANIMALS("animals", R.string.emoji_group_animals),
    FOOD("food", R.string.emoji_group_food),
    TRAVEL("travel", R.string.emoji_group_travel),
    ACTIVITIES("activities", R.string.emoji_group_activities),
    OBJECTS("objects", R.string.emoji_group_objects),
    SYMBOLS("symbols", R.string.emoji_group_symbols),
    FLAGS("flags", R.string.emoji_group_flags),
    KAOMOJI("kaomoji", R.string.emoji_group_kaomoji),
}
