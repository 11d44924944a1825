package work

/** The work of a setForegroundAsync request, run on the task executor (see `ForegroundTask` kind 0). */
typealias ForegroundRequest = () -> Any?
