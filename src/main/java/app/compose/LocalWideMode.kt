package app.compose

import androidx.compose.runtime.staticCompositionLocalOf

/** True where the settings app lays out for a wide screen; the narrow layout is the default. */
val LocalWideMode = staticCompositionLocalOf { false }
