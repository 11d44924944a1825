package app.offline

import androidx.compose.ui.text.input.TextFieldValue

/** An empty text field value (no text, the cursor at 0, no composition), for Java callers. */
fun emptyTextFieldValue(): TextFieldValue = TextFieldValue()
