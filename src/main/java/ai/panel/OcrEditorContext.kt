/*
 * Holds three strings: the text before, after and selected in an editor.
 */
package ai.panel

data class OcrEditorContext(val before: String, val after: String, val selected: String)
