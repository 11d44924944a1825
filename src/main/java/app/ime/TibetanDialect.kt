package app.ime

/** Tibetan dialect (Ü-Tsang, Amdo, Kham) with its stored [code]. */
enum class TibetanDialect(val code: String) {
    WZ("wz"), AD("ad"), KB("kb");

    companion object {
        val all: List<TibetanDialect> = entries
        val DEFAULT: TibetanDialect = WZ
    }
}
