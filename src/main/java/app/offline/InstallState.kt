package app.offline

/** The phase of a local model install that [Downloading] reports. */
enum class InstallState {
    UNPACKING,
}
