package app.engine.session

/** One recovered full Pinyin syllable in the original input text. */
data class ZhSyllable(
    val text: String,
    val score: Double,
    val start: Int,
    val end: Int,
)
