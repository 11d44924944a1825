package app.engine.session

/** Outcome of an owner job; the native result summary carries its ordinal. */
enum class CommitState { COMMITTED, COMMITTED_UNCONFIRMED, NOT_COMMITTED }
