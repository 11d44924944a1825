package app.engine.session

/** One entry of the candidate row: engine candidate, phrase, emoji or function. */
interface CandidateSink
