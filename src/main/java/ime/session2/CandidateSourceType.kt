package ime.session2

/** Where the shown candidates come from. */
enum class CandidateSourceType { NONE, COMPLETE, CORRECT, PREDICT, CALCULATE }
