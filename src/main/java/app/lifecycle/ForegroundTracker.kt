package app.lifecycle

/** Whether the observed lifecycle owner is started, i.e. the app is in the foreground. */
class ForegroundTracker {
    @Volatile
    var started = false
}
