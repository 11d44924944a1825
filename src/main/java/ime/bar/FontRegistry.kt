package ime.bar

import android.content.Context
import android.graphics.Typeface
import app.ime.Language

/**
 * Script typefaces per language, loaded once from the app's assets (`fonts/<code>.ttf`); a
 * language without its own font file draws with Typeface.DEFAULT.
 */
object FontRegistry {
    /** Loaded typefaces; also the lock for [fallbackFonts]. */
    val typefaceCache = HashMap<Language, Typeface>()

    /** Fonts tried in order for glyphs a main typeface lacks (FontFallback.splitIntoFontRuns). */
    val fallbackFonts = HashMap<Typeface, List<Typeface>>()

    fun typefaceFor(context: Context?, language: Language): Typeface = synchronized(typefaceCache) {
        typefaceCache[language] ?: run {
            val assets = context?.assets ?: return Typeface.DEFAULT
            val name = "fonts/${language.code}.ttf"
            val loaded = if (assets.list("fonts")?.contains("${language.code}.ttf") == true) {
                Typeface.createFromAsset(assets, name)
            } else {
                Typeface.DEFAULT
            }
            loaded.also { typefaceCache[language] = it }
        }
    }
}
