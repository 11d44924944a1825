package app.ai

/** The writing actions of the keyboard's AI panel, in the order the panel lists them. */
enum class AiAction { POLISH, FIX, CONTINUE, REWRITE, TRANSLATE, ANSWER }
