package app.engine.session

/** A learning model's files together with the entry of its language at the time of the check (null when none). */
internal data class ModelInspection(val spec: ModelFileSpec, val entry: ModelHandle?)
