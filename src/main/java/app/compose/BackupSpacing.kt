package app.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Spacing inside the settings pages' sections: around rows, previews and choice rows. */
object BackupSpacing {
    val sidePadding = 16.dp
    val bottomPadding = 12.dp
    val sectionPadding = 16.dp
    val contentPadding = 16.dp
    val horizontalPadding = 16.dp
    val itemSpacing = 8.dp
    val cardVerticalPadding = 12.dp
    val cardPadding = 16.dp
    val Medium = 16.dp
    val Small = 8.dp
    val iconSize = 24.dp
    val horizontal = 16.dp
    val vertical = 8.dp

    /** [modifier] padded by [horizontal] and [vertical], for Java callers (Dp getters are mangled). */
    @JvmStatic
    fun padding(modifier: Modifier): Modifier = modifier.padding(horizontal, vertical)
}
