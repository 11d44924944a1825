package callback

/** Told the running count each time a counted step has finished. */
interface BackspaceListener {
    fun onResult(count: Int)
}
