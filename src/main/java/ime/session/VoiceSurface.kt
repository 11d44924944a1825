package ime.session

/** The voice panel in place of the keys. */
object VoiceSurface : KeyboardMode {
    override fun toString(): String = "Voice"
}
