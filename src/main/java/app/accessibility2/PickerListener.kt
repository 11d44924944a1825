package app.accessibility2

import ime.session.ImeController

/** What the emoji picker and the phrase panel ask of the keyboard's controller. */
interface PickerListener {
    fun playKeySound()

    fun setMode(mode: ImeController.Mode)

    /** Leaves the panel for the keys. */
    fun showLatinSurface()

    /** The emoji picker's delete control: deletes what is before the cursor. */
    fun deleteBackward(first: Boolean)

    /** Commits [text] to the editor and runs [onCommitted] once it is in. */
    fun commitTextWithCallback(text: String, onCommitted: () -> Unit)
}
