package app.engine

/** The native engine or its user model could not be opened; [code] tells the kind. */
class EngineLoadException(message: String, val code: Int = 0) : Exception(message)
