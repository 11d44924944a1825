package ime.bar

import android.content.Context
import android.graphics.Typeface
import app.ime.Language

/**
 * Script typefaces per language, loaded once from the app's assets (`fonts/`, see [assetOf]); a
 * language without its own font file draws with Typeface.DEFAULT.
 */
object FontRegistry {
    /** Loaded typefaces; also the lock for [fallbackFonts]. */
    val typefaceCache = HashMap<Language, Typeface>()

    /** Fonts tried in order for glyphs a main typeface lacks (FontFallback.splitIntoFontRuns). */
    val fallbackFonts = HashMap<Typeface, List<Typeface>>()

    /** The font file of a script language; Uyghur and Kazakh share the Arabic-script one. */
    fun assetOf(language: Language): String? = when (language) {
        Language.MVF -> "fonts/NotoSansMongolian-Regular.ttf"
        Language.BO -> "fonts/NotoSerifTibetan-Regular.ttf"
        Language.UG, Language.KK_ARAB -> "fonts/NotoNaskhArabic-Regular.ttf"
        Language.ZH, Language.LATIN, Language.MN_CYRL -> null
    }

    fun typefaceFor(context: Context?, language: Language): Typeface = synchronized(typefaceCache) {
        typefaceCache[language] ?: run {
            val assets = context?.assets ?: return Typeface.DEFAULT
            // The script fonts load together, so each can fall back to the others and the default
            // typeface to them.
            val byAsset = HashMap<String, Typeface>()
            for (each in Language.all) {
                val name = assetOf(each)
                typefaceCache[each] = if (name == null) {
                    Typeface.DEFAULT
                } else {
                    byAsset.getOrPut(name) {
                        // A missing or unreadable file leaves the language on the default typeface.
                        runCatching { Typeface.createFromAsset(assets, name) }.getOrDefault(Typeface.DEFAULT)
                    }
                }
            }
            val scripts = byAsset.values.filter { it !== Typeface.DEFAULT }.distinct()
            fallbackFonts[Typeface.DEFAULT] = scripts
            fallbackFonts[Typeface.DEFAULT_BOLD] = scripts
            for (face in scripts) fallbackFonts[face] = listOf(Typeface.DEFAULT) + scripts.filter { it !== face }
            typefaceCache.getValue(language)
        }
    }
}
