package app.engine.session

/** Outcome of an owner job; the native result summary carries its ordinal. */
enum class CommitState { NONE, COMMITTED, COMMITTED_UNCONFIRMED, FAILED }
