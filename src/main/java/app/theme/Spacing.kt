package app.theme

import androidx.compose.ui.unit.dp

/** Gaps of the membership and home cards. */
object Spacing {
    val medium = 12.dp
    val large = 16.dp
    val cardHorizontal = 16.dp
    val cardVertical = 12.dp
}
