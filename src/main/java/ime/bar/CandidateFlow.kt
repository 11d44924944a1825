package ime.bar

/** How candidates run in the bar. */
enum class CandidateFlow(val vertical: Boolean, val rightToLeft: Boolean) {
    HORIZONTAL_LTR(false, false),
}
