package app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.compose.ComposingStateCompanion
import app.compose.Dimens
import app.text.StyledText

/**
 * A labelled field for traditional Mongolian, written in vertical columns. The label stands above
 * the field and is its placeholder while it is empty. [minLines] counts lines of horizontal text:
 * the vertical field has a fixed height and as many columns as its width holds, so it does not
 * use it.
 */
@Composable
fun StyledTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    minLines: Int = 1,
) {
    // The selection and composition live here; a value changed from outside puts the cursor at
    // its end.
    val fieldState = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    if (fieldState.value.text != value) {
        fieldState.value = TextFieldValue(value, TextRange(value.length))
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.labelGap)) {
        StyledText(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge, maxLines = 1)
        ComposingStateCompanion.WrappedTextField(
            value = fieldState.value,
            onValueChange = {
                fieldState.value = it
                if (it.text != value) onValueChange(it.text)
            },
            placeholder = label,
        )
    }
}
