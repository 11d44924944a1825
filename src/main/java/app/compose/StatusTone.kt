package app.compose

/** The colour of a status label: a warning, or a plain highlight. */
enum class StatusTone { DANGER, PRIMARY }
