package ime.session2

/**
 * An edit the session can still act on while the cursor stays at [anchor]: [original] was typed and
 * [text] stands in the editor.
 */
data class TrackedEdit(val original: String, val text: String, val anchor: Anchor) {
    /** Absolute cursor offset right after the edit. */
    data class Anchor(val position: Int)
}
