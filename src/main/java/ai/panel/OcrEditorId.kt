/*
 * A value key that pairs a package name with a numeric field id.
 */
package ai.panel

data class OcrEditorId(val packageName: String, val fieldId: Int)
