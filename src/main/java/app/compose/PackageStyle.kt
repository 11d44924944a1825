package app.compose

/**
 * How [ComposingStateCompanion.ComposingTextField] shows its text: the two wrapped styles in
 * vertical columns, the two packaged ones in an outlined box, horizontal with the language's font.
 */
enum class PackageStyle { WRAPPED_VERTICAL, WRAPPED_HORIZONTAL, PACKAGED_VERTICAL, PACKAGED_HORIZONTAL }
