package app.engine.session

/** Kind of a span in a [ChineseComposition]; [wireValue] is its number in the "ZC2" envelope. */
enum class ChineseKind(val wireValue: Int) {
    RAW(0), SEPARATOR(1), NATIVE_LITERAL(2), NATIVE_PINYIN(3), REPLACEMENT(4), AUTHORED_LITERAL(5),
}
