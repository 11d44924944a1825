package app.theme

/** How a paper button is drawn: filled, tonal, outlined, or filled in the error colour. */
enum class ButtonVariant { PRIMARY, TONAL, OUTLINE, DANGER }
