package ime.session

/** What the keyboard area shows: the keys (DefaultSurface), a tool page, candidates or the AI panel. */
interface KeyboardMode

/** The keys, with the candidate bar above them. */
object DefaultSurface : KeyboardMode {
    override fun toString(): String = "Default"
}
