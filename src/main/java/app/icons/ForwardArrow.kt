package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.ui.graphics.vector.ImageVector

/** The chevron at the end of a row that opens a page; it turns round in right-to-left layouts. */
val ForwardArrow: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
