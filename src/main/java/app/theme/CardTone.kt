package app.theme

/** The background of a settings tile: the plain surface or the primary container. */
enum class CardTone { SURFACE, PRIMARY }
