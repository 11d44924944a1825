package app.theme

/**
 * How [app.compose.ComposingStateCompanion.ComposingTextField] shows its text: the two vertical
 * modes in wrapped columns (traditional Mongolian, in the Unicode or the Menksoft encoding), the
 * other two in an outlined box, in the system's font or horizontally in the language's packaged one.
 */
enum class RenderMode { MONGOL_VERTICAL, MENKSOFT_VERTICAL, SYSTEM_PLAIN, PACKAGED_HORIZONTAL }
