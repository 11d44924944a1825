package ime.session2

/** Which candidate a pending Chinese commit takes: the pinyin itself, the first, or all segments. */
enum class FilterMode { PINYIN, FIRST, ALL }
