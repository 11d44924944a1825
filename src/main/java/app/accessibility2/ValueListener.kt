package app.accessibility2

/** Receives the keyboard row size (dp) the height overlay settles on. */
interface ValueListener {
    fun setRowBaseDp(dp: Int)
}
