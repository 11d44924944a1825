package app.engine.session

/** Where a [Candidate] came from: a user phrase ([Phrase]) or an engine source ([CandidateSource]). */
interface CandidateOrigin
