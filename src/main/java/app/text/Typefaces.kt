package app.text

import android.content.Context
import android.graphics.Typeface

private var mongolianTypeface: Typeface? = null

/**
 * The typeface of traditional Mongolian, from the app's bundled font; loaded once. A font that
 * fails to load gives Typeface.DEFAULT.
 */
fun loadTypeface(context: Context): Typeface = synchronized(Typeface::class.java) {
    mongolianTypeface ?: runCatching {
        Typeface.createFromAsset(context.applicationContext.assets, "fonts/NotoSansMongolian-Regular.ttf")
    }.getOrDefault(Typeface.DEFAULT).also { mongolianTypeface = it }
}
