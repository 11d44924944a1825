package app.ui3

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import ime.bar.KeyboardTheme

/**
 * The chosen symbols of a language in the keyboard's colours; a tap hands the symbol's index to
 * [onRemove] while [canRemove] holds, otherwise the keys are shown disabled.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SymbolBarPlaceholder(
    theme: KeyboardTheme,
    symbols: List<String>,
    fontFamily: FontFamily,
    canRemove: Boolean,
    onRemove: (Int) -> Any?,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(theme.background),
    ) {
        FlowRow(modifier = Modifier.padding(Dimens.sectionSpacing)) {
            symbols.forEachIndexed { index, symbol ->
                keyButton(symbol, true, !canRemove, fontFamily, Modifier) { onRemove(index) }
            }
        }
    }
}
