package ime.bar

/** The part of the candidate bar a touch started on. */
enum class PressedKind { NONE, CANDIDATE, EXPAND, TOOL, AI_MODE, BACK, BACKSPACE, CHIP, CHIP_CLOSE, HINT }
