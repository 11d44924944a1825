/*
 * Applies one settings change, chosen by kind. The constructor fixes which preference this
 * callback writes, and each call casts its argument to the type that kind expects and stores it.
 * Most kinds assign a Boolean to a property of the engine's settings object. A few write strings
 * or ints straight through the shared preferences editor with apply, which saves asynchronously.
 * Kind 17 writes nothing; it returns a language code paired with whether a pack manifest exists
 * for it, and every other kind returns Unit.
 */
package app.ui3

import app.ime.MongolianEncodingMode
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.LongPressSpeed

class SettingsPrefSetter(val prefs: LanguageEngine, val kind: Int) : (Any?) -> Any {
    /**
     * Every branch casts with as to a non-null type, so a null or wrongly typed argument for the
     * kind throws ClassCastException or NullPointerException instead of writing anything.
     */
    override fun invoke(p0: Any?): Any {
        when (kind) {
            0 -> {
                // The theme string is stored under "theme" exactly as given, with no check on its
                // value.
                val theme = p0 as String
                prefs.settings.prefs.edit().putString("theme", theme).apply()
                return Unit
            }
            1 -> {
                val enabled = p0 as Boolean
                prefs.settings.autoSpaceMixed = enabled
                return Unit
            }
            2 -> {
                val enabled = p0 as Boolean
                prefs.settings.doubleSpacePeriod = enabled
                return Unit
            }
            3 -> {
                val enabled = p0 as Boolean
                prefs.settings.enterSends = enabled
                return Unit
            }
            4 -> {
                val enabled = p0 as Boolean
                prefs.settings.autoCapitalize = enabled
                return Unit
            }
            5 -> {
                val enabled = p0 as Boolean
                prefs.settings.autoNumbering = enabled
                return Unit
            }
            6 -> {
                val enabled = p0 as Boolean
                prefs.settings.pairComplete = enabled
                return Unit
            }
            7 -> {
                val enabled = p0 as Boolean
                prefs.settings.symbolAutoconvert = enabled
                return Unit
            }
            8 -> {
                val enabled = p0 as Boolean
                prefs.settings.zhSlashComma = enabled
                return Unit
            }
            9 -> {
                val enabled = p0 as Boolean
                prefs.settings.zhMixedEnglish = enabled
                return Unit
            }
            10 -> {
                val enabled = p0 as Boolean
                prefs.settings.emojiSuggest = enabled
                return Unit
            }
            11 -> {
                val enabled = p0 as Boolean
                prefs.settings.offlineMode = enabled
                return Unit
            }
            12 -> {
                val enabled = p0 as Boolean
                prefs.settings.latinAutoCorrect = enabled
                return Unit
            }
            13 -> {
                val enabled = p0 as Boolean
                prefs.settings.otpFill = enabled
                return Unit
            }
            14 -> {
                val enabled = p0 as Boolean
                prefs.settings.clipboardEnabled = enabled
                return Unit
            }
            15 -> {
                val enabled = p0 as Boolean
                prefs.settings.clipboardChip = enabled
                return Unit
            }
            16 -> {
                val enabled = p0 as Boolean
                prefs.settings.hotwordsEnabled = enabled
                return Unit
            }
            17 -> {
                val language = p0 as Language
                // The flag is true when the pack manager has a manifest for this code, so the
                // result reads as the code followed by "=true" or "=false".
                val dir = prefs.packManager.getManifest(language.code) != null
                return language.code + "=" + dir
            }
            18 -> {
                val enabled = p0 as Boolean
                prefs.settings.keySound = enabled
                return Unit
            }
            19 -> {
                // For example, 150 is saved as 100 and 5 is saved as 10.
                val percent = p0 as Int
                // Volume is kept between 10 and 100
                prefs.settings.prefs.edit()
                    .putInt(
                        "key_sound_volume",
                        percent.coerceIn(10, 100)
                    )
                    .apply()
                return Unit
            }
            20 -> {
                val speed = p0 as LongPressSpeed
                // The enum constant's name is stored, not its ordinal, so reading the value back
                // needs a constant with the same name.
                prefs.settings.prefs.edit().putString("long_press_speed", speed.name).apply()
                return Unit
            }
            21 -> {
                val enabled = p0 as Boolean
                prefs.settings.boAutoTsheg = enabled
                return Unit
            }
            22 -> {
                val enabled = p0 as Boolean
                prefs.settings.ugAutoHamza = enabled
                return Unit
            }
            23 -> {
                val encodingMode = p0 as MongolianEncodingMode
                prefs.settings.prefs.edit()
                    .putString("mongolian_encoding_mode", encodingMode.name).apply()
                return Unit
            }
            24 -> {
                val enabled = p0 as Boolean
                prefs.settings.mvfKeyHints = enabled
                return Unit
            }
            25 -> {
                // Turns all fuzzy rules on or off at once
                val mask = p0 as Boolean
                // 2047 equals 0x7ff, so the mask below leaves it unchanged and true sets every bit
                // the mask keeps.
                val raw = if (mask) {
                    2047
                } else {
                    0
                }
                prefs.settings.prefs.edit()
                    .putInt("zh_fuzzy_mask", (raw and 0x7ff))
                    .apply()
                return Unit
            }
            26 -> {
                val mask = p0 as Int
                // Bits above the low eleven are dropped; for example, 0x801 is saved as 1.
                prefs.settings.prefs.edit().putInt("zh_fuzzy_mask", (mask and 0x7ff)).apply()
                return Unit
            }
            27 -> {
                val enabled = p0 as Boolean
                prefs.settings.zhPunctuationChinese = enabled
                return Unit
            }
            else -> {
                // Every kind above 27, and any negative kind, falls through to this branch and
                // sets the full-width ASCII flag.
                val enabled = p0 as Boolean
                prefs.settings.zhFullwidthAscii = enabled
                return Unit
            }
        }
    }
}
