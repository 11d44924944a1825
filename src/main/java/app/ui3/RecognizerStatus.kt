/*
 * The two values the recognizer status state moves between.
 */
package app.ui3

enum class RecognizerStatus {
    IDLE,
    RECOGNIZING
}
