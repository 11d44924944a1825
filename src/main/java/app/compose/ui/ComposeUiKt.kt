@file:JvmName("ComposeUiKt")

package app.compose.ui

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the word packs page (ActionKind.WORDPACKS); its content comes with that page. */
@Composable
fun ContentScreen(graph: LanguageEngine) {
}

fun areAnimatorsEnabled(context: Context): Boolean {
    // ValueAnimator.areAnimatorsEnabled() needs API 26. Older releases read the global animator
    // duration scale, where 0 disables animators and a missing value counts as 1. A failed read
    // counts as enabled.
    return if (Build.VERSION.SDK_INT >= 26) {
        ValueAnimator.areAnimatorsEnabled()
    } else {
        runCatching {
            Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f) > 0.0f
        }.getOrDefault(true)
    }
}
