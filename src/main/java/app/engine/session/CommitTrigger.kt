package app.engine.session

/** What committed the text; its ordinal goes to the native trace. */
enum class CommitTrigger { ACTION, SPACE, ENTER, TAP, PHRASE, FINISH_INPUT }
