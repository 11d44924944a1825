/*
 * Draws a filled circle and lays a composable on it, handing the content a readable colour for
 * that fill.
 */
package app.paper

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** A round badge of [size] filled with [color], its content centred in the matching content colour. */
@Composable
fun IconBadge(size: Dp, color: Color, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.size(size).background(color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // contentColorFor looks the fill up in the MaterialTheme colour scheme and gives its
        // matching on-colour; for a colour outside the scheme it keeps the surrounding
        // LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides contentColorFor(color)) { content() }
    }
}
