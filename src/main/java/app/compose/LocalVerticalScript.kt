package app.compose

import androidx.compose.runtime.compositionLocalOf

/** True where labels are written in vertical script, which lets choice rows grow to fit them. */
val LocalVerticalScript = compositionLocalOf { false }
