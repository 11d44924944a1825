package app.ime

/** Text size of the candidate bar; [scale] multiplies the default size. */
enum class CandidateTextScale(val scale: Float) {
    SMALL(0.9f), DEFAULT(1f), LARGE(1.15f), XLARGE(1.3f);

    companion object {
        val all: List<CandidateTextScale> = entries
    }
}
