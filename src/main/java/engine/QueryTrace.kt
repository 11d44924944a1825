package engine

/** Diagnostics of engine queries; ImeService.dump touches it so it is initialised. */
object QueryTrace
