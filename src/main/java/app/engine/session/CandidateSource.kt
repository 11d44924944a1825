package app.engine.session

/** The "source" of a Chinese analysis candidate: the engine's lexicon, an overlay dictionary or the raw input. */
enum class CandidateSource : CandidateOrigin { NATIVE, OVERLAY, RAW }
