/*
 * Immutable value record of five fields; data-class equality compares all five.
 */
package app.ui3

data class TranslateRecord(val from: String, val to: String, val source: String, val target: String, val at: Long)
