package app.engine.session

/** A next-word prediction row: the same fields as an engine [Candidate]. */
typealias ChineseCandidate = Candidate
