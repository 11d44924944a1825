package app.compose

import android.graphics.Typeface
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.ime.Language
import app.ime.LocaleUtils
import ime.bar.FontRegistry

/**
 * The light and dark schemes list their colors in the same positional order, and d0.s_2 values sit
 * at fixed slots. Shifting one argument shifts every later role. Only the light factory f takes
 * the two trailing extra arguments.
 */
val primaryColorsLight: H.H_2 = H.J_2.f(
    app.config.I_2.d(4290267706L), app.config.I_2.d(4294966263L), app.config.I_2.d(4294237912L), app.config.I_2.d(4282126347L), app.config.I_2.d(4294948008L),
    app.config.I_2.d(4284838765L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292732384L), app.config.I_2.d(4279771422L), app.config.I_2.d(4289167954L),
    app.config.I_2.d(4294967295L), app.config.I_2.d(4294107847L), app.config.I_2.d(4281344783L), app.config.I_2.d(4294439656L), app.config.I_2.d(4280295454L),
    app.config.I_2.d(4294966776L), app.config.I_2.d(4280295454L), app.config.I_2.d(4293715417L), app.config.I_2.d(4284636501L), app.config.I_2.d(4281610540L),
    app.config.I_2.d(4294570470L), app.config.I_2.d(4289930782L), d0.s_2.c, app.config.I_2.d(4294565596L), app.config.I_2.d(4282453515L),
    app.config.I_2.d(4286675052L), app.config.I_2.d(4292399298L), d0.s_2.b, app.config.I_2.d(4294176227L), app.config.I_2.d(4293780953L),
    app.config.I_2.d(4293254609L), app.config.I_2.d(4294703087L), app.config.I_2.d(4294967295L), 537395200, 8
)

/**
 * Dark schemes go through c, which takes no trailing extra arguments.
 */
val primaryColorsDark: H.H_2 = H.J_2.c(
    app.config.I_2.d(4294948008L), app.config.I_2.d(4284751638L), app.config.I_2.d(4287442981L), app.config.I_2.d(4294957780L), app.config.I_2.d(4290267706L),
    app.config.I_2.d(4290759620L), app.config.I_2.d(4280956207L), app.config.I_2.d(4282403910L), app.config.I_2.d(4292667617L), app.config.I_2.d(4292919951L),
    app.config.I_2.d(4282265107L), app.config.I_2.d(4283974693L), app.config.I_2.d(4294697132L), app.config.I_2.d(4279571215L), app.config.I_2.d(4293715419L),
    app.config.I_2.d(4280031508L), app.config.I_2.d(4293715419L), app.config.I_2.d(4283188797L), app.config.I_2.d(4291806905L), app.config.I_2.d(4293715419L),
    app.config.I_2.d(4281544746L), app.config.I_2.d(4294948011L), app.config.I_2.d(4285071365L), app.config.I_2.d(4287823882L), app.config.I_2.d(4294957782L),
    app.config.I_2.d(4288319877L), app.config.I_2.d(4283254333L), d0.s_2.b, app.config.I_2.d(4280623387L), app.config.I_2.d(4281281059L),
    app.config.I_2.d(4281938731L), app.config.I_2.d(4280294680L), app.config.I_2.d(4279242251L)
)

val secondaryColorsLight: H.H_2 = H.J_2.f(
    app.config.I_2.d(4281232358L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292207098L), app.config.I_2.d(4278983482L), app.config.I_2.d(4284190191L),
    app.config.I_2.d(4284245619L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292796643L), app.config.I_2.d(4279704093L), app.config.I_2.d(4281237135L),
    app.config.I_2.d(4294967295L), app.config.I_2.d(4292208105L), app.config.I_2.d(4278984740L), app.config.I_2.d(4294309624L), app.config.I_2.d(4279967010L),
    app.config.I_2.d(4294967295L), app.config.I_2.d(4279967010L), app.config.I_2.d(4294046453L), app.config.I_2.d(4287073688L), app.config.I_2.d(4280954164L),
    app.config.I_2.d(4294309624L), app.config.I_2.d(4289930782L), d0.s_2.c, app.config.I_2.d(4294565596L), app.config.I_2.d(4282453515L),
    app.config.I_2.d(4288586669L), app.config.I_2.d(4293125610L), d0.s_2.b, app.config.I_2.d(4293849331L), app.config.I_2.d(4293586160L),
    app.config.I_2.d(4293322988L), app.config.I_2.d(4294375417L), app.config.I_2.d(4294967295L), 537395200, 8
)

val secondaryColorsDark: H.H_2 = H.J_2.c(
    app.config.I_2.d(4284190191L), app.config.I_2.d(4278917944L), app.config.I_2.d(4280504493L), app.config.I_2.d(4292798716L), app.config.I_2.d(4281232358L),
    app.config.I_2.d(4291217870L), app.config.I_2.d(4280888884L), app.config.I_2.d(4282731862L), app.config.I_2.d(4293454315L), app.config.I_2.d(4290171608L),
    app.config.I_2.d(4279580992L), app.config.I_2.d(4280508267L), app.config.I_2.d(4293062127L), app.config.I_2.d(4279506201L), app.config.I_2.d(4293717488L),
    app.config.I_2.d(4280230183L), app.config.I_2.d(4293717488L), app.config.I_2.d(4282007111L), app.config.I_2.d(4287336603L), app.config.I_2.d(4293717488L),
    app.config.I_2.d(4280954164L), app.config.I_2.d(4294948011L), app.config.I_2.d(4285071365L), app.config.I_2.d(4287823882L), app.config.I_2.d(4294957782L),
    app.config.I_2.d(4285230969L), app.config.I_2.d(4282007111L), d0.s_2.b, app.config.I_2.d(4279901217L), app.config.I_2.d(4280954164L),
    app.config.I_2.d(4282007111L), app.config.I_2.d(4280032804L), app.config.I_2.d(4279177235L)
)

val tertiaryColorsLight: H.H_2 = H.J_2.f(
    app.config.I_2.d(4282277007L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292402921L), app.config.I_2.d(4279244580L), app.config.I_2.d(4287605209L),
    app.config.I_2.d(4284114040L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292796644L), app.config.I_2.d(4279703838L), app.config.I_2.d(4285160862L),
    app.config.I_2.d(4294967295L), app.config.I_2.d(4292993004L), app.config.I_2.d(4279899944L), app.config.I_2.d(4293980919L), app.config.I_2.d(4280033062L),
    app.config.I_2.d(4294770175L), app.config.I_2.d(4280033062L), app.config.I_2.d(4293586420L), app.config.I_2.d(4286350228L), app.config.I_2.d(4280889147L),
    app.config.I_2.d(4293980919L), app.config.I_2.d(4289930782L), d0.s_2.c, app.config.I_2.d(4294565596L), app.config.I_2.d(4282453515L),
    app.config.I_2.d(4287863465L), app.config.I_2.d(4292468457L), d0.s_2.b, app.config.I_2.d(4293454834L), app.config.I_2.d(4293126127L),
    app.config.I_2.d(4292797420L), app.config.I_2.d(4294112505L), app.config.I_2.d(4294967295L), 537395200, 8
)

val tertiaryColorsDark: H.H_2 = H.J_2.c(
    app.config.I_2.d(4287605209L), app.config.I_2.d(4279640892L), app.config.I_2.d(4281222507L), app.config.I_2.d(4293521143L), app.config.I_2.d(4282277007L),
    app.config.I_2.d(4291152336L), app.config.I_2.d(4280888630L), app.config.I_2.d(4282665818L), app.config.I_2.d(4293454316L), app.config.I_2.d(4291544797L),
    app.config.I_2.d(4281346631L), app.config.I_2.d(4283450999L), app.config.I_2.d(4293585137L), app.config.I_2.d(4279506717L), app.config.I_2.d(4293454576L),
    app.config.I_2.d(4280230958L), app.config.I_2.d(4293454576L), app.config.I_2.d(4282007888L), app.config.I_2.d(4287337381L), app.config.I_2.d(4293454576L),
    app.config.I_2.d(4280889147L), app.config.I_2.d(4294948011L), app.config.I_2.d(4285071365L), app.config.I_2.d(4287823882L), app.config.I_2.d(4294957782L),
    app.config.I_2.d(4285231747L), app.config.I_2.d(4282007888L), d0.s_2.b, app.config.I_2.d(4279901734L), app.config.I_2.d(4280889147L),
    app.config.I_2.d(4282007888L), app.config.I_2.d(4280099114L), app.config.I_2.d(4279177494L)
)

val surfaceColorsLight: H.H_2 = H.J_2.f(
    app.config.I_2.d(4282346324L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292469213L), app.config.I_2.d(4279245589L), app.config.I_2.d(4287938727L),
    app.config.I_2.d(4284115038L), app.config.I_2.d(4294967295L), app.config.I_2.d(4292796895L), app.config.I_2.d(4279704088L), app.config.I_2.d(4285299279L),
    app.config.I_2.d(4294967295L), app.config.I_2.d(4293059804L), app.config.I_2.d(4279967508L), app.config.I_2.d(4293981425L), app.config.I_2.d(4280033566L),
    app.config.I_2.d(4294770428L), app.config.I_2.d(4280033566L), app.config.I_2.d(4293587179L), app.config.I_2.d(4286482560L), app.config.I_2.d(4280955693L),
    app.config.I_2.d(4293981425L), app.config.I_2.d(4289930782L), d0.s_2.c, app.config.I_2.d(4294565596L), app.config.I_2.d(4282453515L),
    app.config.I_2.d(4287995543L), app.config.I_2.d(4292403674L), d0.s_2.b, app.config.I_2.d(4293521130L), app.config.I_2.d(4293126885L),
    app.config.I_2.d(4292732383L), app.config.I_2.d(4294178547L), app.config.I_2.d(4294967295L), 537395200, 8
)

val surfaceColorsDark: H.H_2 = H.J_2.c(
    app.config.I_2.d(4287938727L), app.config.I_2.d(4279380252L), app.config.I_2.d(4281290815L), app.config.I_2.d(4293587693L), app.config.I_2.d(4282346324L),
    app.config.I_2.d(4291152583L), app.config.I_2.d(4280889130L), app.config.I_2.d(4282666567L), app.config.I_2.d(4293454569L), app.config.I_2.d(4291612865L),
    app.config.I_2.d(4281415460L), app.config.I_2.d(4283522107L), app.config.I_2.d(4293651686L), app.config.I_2.d(4279573015L), app.config.I_2.d(4293389544L),
    app.config.I_2.d(4280297507L), app.config.I_2.d(4293389544L), app.config.I_2.d(4282008893L), app.config.I_2.d(4287403919L), app.config.I_2.d(4293389544L),
    app.config.I_2.d(4280955693L), app.config.I_2.d(4294948011L), app.config.I_2.d(4285071365L), app.config.I_2.d(4287823882L), app.config.I_2.d(4294957782L),
    app.config.I_2.d(4285232750L), app.config.I_2.d(4282008893L), d0.s_2.b, app.config.I_2.d(4279902236L), app.config.I_2.d(4280955693L),
    app.config.I_2.d(4282008893L), app.config.I_2.d(4280099872L), app.config.I_2.d(4279243793L)
)

/**
 * The last slot uses I_2.c with an Int, unlike the Long-based I_2.d for the other seven.
 */
val lightButtonColors = ButtonColors(
    app.config.I_2.d(4283329373L), app.config.I_2.d(4292733153L), app.config.I_2.d(4279841062L), app.config.I_2.d(4287257367L),
    app.config.I_2.d(4294370237L), app.config.I_2.d(4282001159L), app.config.I_2.d(4292399298L), app.config.I_2.c(337649694)
)
val darkButtonColors = ButtonColors(
    app.config.I_2.d(4289319097L), app.config.I_2.d(4280894520L), app.config.I_2.d(4291882459L), app.config.I_2.d(4293443962L),
    app.config.I_2.d(4284040479L), app.config.I_2.d(4294960820L), app.config.I_2.d(4283254333L), app.config.I_2.c(419429880)
)
val lightOutlineButtonColors = outlineButtonColors(app.config.I_2.d(4293849074L), app.config.I_2.c(337321250))
val darkOutlineButtonColors = outlineButtonColorsDark(app.config.I_2.d(4281085750L), app.config.I_2.c(419430399))
val lightTextButtonColors = outlineButtonColors(app.config.I_2.d(4293520626L), app.config.I_2.c(337387302))
val darkTextButtonColors = outlineButtonColorsDark(app.config.I_2.d(4281020733L), app.config.I_2.c(419233279))
val lightIconButtonColors = outlineButtonColors(app.config.I_2.d(4293455337L), app.config.I_2.c(337387806))
val darkIconButtonColors = outlineButtonColorsDark(app.config.I_2.d(4281087022L), app.config.I_2.c(419233532))

@Composable
fun AppTheme(mode: String, themeName: String, language: String, content: @Composable () -> Unit) {
    // Only the exact lowercase strings "light" and "dark" force a mode. Anything else, including
    // an empty or differently cased value, follows the system setting.
    val darkTheme = when (mode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }

    // An unknown or empty themeName falls back to GhostBuffer.DEFAULT. If two entries share a key,
    // the first one in declaration order wins.
    val theme = GhostBuffer.entries.firstOrNull { it.key == themeName } ?: GhostBuffer.DEFAULT

    val CxtBinder = LocalContext.current

    // This is recomputed only when language changes. The context captured on the first computation
    // for a language is reused until then.
    val fontFamily = remember(language) {
        val langObj = Language.findLanguageByCode(language)

        // Stays null when the code matches no language or the language has no font file, so the
        // default families apply.
        val typeface = if (langObj != null && langObj.fontFile != null) {
            FontRegistry.loadTypeface(CxtBinder, langObj)
        } else null

        // A Typeface.DEFAULT result counts as "no custom font", the same as null.
        if (typeface != null && typeface != Typeface.DEFAULT) {
            I0.o_2(B.X_2(10, typeface))
        } else null
    }

    val typography = remember(language, fontFamily) {
        // The "mvf" override below affects only this typography. typographyLocal still receives
        // the loaded fontFamily unchanged.
        var effectiveFontFamily = fontFamily

        // The "mvf" language always uses the default font families
        if (language == "mvf") {
            effectiveFontFamily = null
        }
        // Without a custom font, body and heading styles use different default families. With one,
        // both use the same font.
        val bodyFamily = effectiveFontFamily ?: I0.e_2.b
        val headingFamily = effectiveFontFamily ?: I0.e_2.c

        val headingWeight = I0.l_2.h
        val titleWeight = I0.l_2.g
        val bodyWeight = I0.l_2.f

        // All fifteen styles are positional, so the order of the list matters. The first seven use
        // headingFamily. From the eighth on, bodyFamily is used, even where headingWeight is kept.
        // Each pair is a size and its line height, for example O(40) with O(48) and O(14) with
        // O(21).
        H.y2_2(
            D0.K_2(0L, K1.f_2.O(40), headingWeight, headingFamily, 0L, 0, K1.f_2.O(48), 16646105),
            D0.K_2(0L, K1.f_2.O(34), headingWeight, headingFamily, 0L, 0, K1.f_2.O(42), 16646105),
            D0.K_2(0L, K1.f_2.O(30), headingWeight, headingFamily, 0L, 0, K1.f_2.O(38), 16646105),
            D0.K_2(0L, K1.f_2.O(28), headingWeight, headingFamily, 0L, 0, K1.f_2.O(36), 16646105),
            D0.K_2(0L, K1.f_2.O(24), headingWeight, headingFamily, 0L, 0, K1.f_2.O(32), 16646105),
            D0.K_2(0L, K1.f_2.O(22), headingWeight, headingFamily, 0L, 0, K1.f_2.O(28), 16646105),
            D0.K_2(0L, K1.f_2.O(20), headingWeight, headingFamily, 0L, 0, K1.f_2.O(28), 16646105),
            D0.K_2(0L, K1.f_2.O(16), headingWeight, bodyFamily, 0L, 0, K1.f_2.O(24), 16646105),
            D0.K_2(0L, K1.f_2.O(14), titleWeight, bodyFamily, 0L, 0, K1.f_2.O(20), 16646105),
            D0.K_2(0L, K1.f_2.O(16), bodyWeight, bodyFamily, 0L, 0, K1.f_2.O(24), 16646105),
            D0.K_2(0L, K1.f_2.O(14), bodyWeight, bodyFamily, 0L, 0, K1.f_2.O(21), 16646105),
            D0.K_2(0L, K1.f_2.O(12), bodyWeight, bodyFamily, 0L, 0, K1.f_2.O(18), 16646105),
            D0.K_2(0L, K1.f_2.O(14), headingWeight, bodyFamily, 0L, 0, K1.f_2.O(20), 16646105),
            D0.K_2(0L, K1.f_2.O(12), titleWeight, bodyFamily, 0L, 0, K1.f_2.O(16), 16646105),
            D0.K_2(0L, K1.f_2.O(11), titleWeight, bodyFamily, 0L, 0, K1.f_2.O(16), 16646105)
        )
    }
    // Direction follows the selected language, not the device locale.
    val layoutDirection = if (LocaleUtils.isRtlLanguage(language)) P0.k_2.Rtl else P0.k_2.Ltr
    // This must be read before the provider below overrides the same local. It reads the enclosing
    // value, and maxDensity is derived from it.
    val density = v0.g0_2.q.current
    // defaultHeight converted to pixels with the current density
    val sizePx = v0.g0_2.f.current.S(defaultHeight)

    // Recomputed only when the density or the converted height changes.
    val maxDensity = remember(density, sizePx) {
        ClickListener_Index(density, sizePx)
    }

    // The density provided here replaces the one read above, so only the content sees maxDensity.
    // fontFamilyLocal carries the language code string, not a font. disabledLocal is always false
    // inside this theme.
    CompositionLocalProvider(
        v0.g0_2.q provides maxDensity,
        fontFamilyLocal provides language,
        disabledLocal provides false,
        typographyLocal provides fontFamily,
        contentColorLocal provides when (theme.ordinal) {
            // The branch is chosen by declaration position in GhostBuffer, not by key, so
            // reordering its entries silently swaps colors. Any entry past the fourth throws here.
            // This mapping must stay in step with colorSchemeFor: position 0 pairs with secondary,
            // 1 with primary, 2 with tertiary and 3 with surface.
            0 -> if (darkTheme) darkOutlineButtonColors else lightOutlineButtonColors
            1 -> if (darkTheme) darkButtonColors else lightButtonColors
            2 -> if (darkTheme) darkTextButtonColors else lightTextButtonColors
            3 -> if (darkTheme) darkIconButtonColors else lightIconButtonColors
            else -> throw NoWhenBranchMatchedException()
        },
        v0.g0_2.l provides layoutDirection
    ) {
        PinnedItemContent(theme, darkTheme, typography, content)
    }
}

/**
 * The first six values are shared by all dark outline, text and icon variants. Only accent and
 * highlight differ per variant.
 */
fun outlineButtonColorsDark(accent: Long, highlight: Long): ButtonColors {
    return ButtonColors(
        app.config.I_2.d(4288401583L), app.config.I_2.d(4280894776L), app.config.I_2.d(4292013532L), app.config.I_2.d(4293247608L),
        app.config.I_2.d(4283909922L), app.config.I_2.d(4294960824L), accent, highlight
    )
}

/**
 * Light counterpart of outlineButtonColorsDark, with its own fixed first six values.
 */
fun outlineButtonColors(accent: Long, highlight: Long): ButtonColors {
    return ButtonColors(
        app.config.I_2.d(4282284632L), app.config.I_2.d(4292602848L), app.config.I_2.d(4279644191L), app.config.I_2.d(4287258391L),
        app.config.I_2.d(4294239426L), app.config.I_2.d(4282001927L), accent, highlight
    )
}

/**
 * Outside AppTheme, callers get the light button colors even when the system is in dark mode.
 */
val contentColorLocal = compositionLocalOf { lightButtonColors }

/**
 * Five corner sizes rising in steps of 4, from 8f to 24f.
 */
val shapes = H.B1_2(w.e_2.a(8f), w.e_2.a(12f), w.e_2.a(16f), w.e_2.a(20f), w.e_2.a(24f))
/**
 * Null outside AppTheme. Inside it, this holds the language code.
 */
val fontFamilyLocal = compositionLocalOf<String?> { null }
val disabledLocal = compositionLocalOf { false }
/**
 * Null both outside AppTheme and when no custom typeface loaded.
 */
val typographyLocal = compositionLocalOf<I0.e_2?> { null }
/**
 * Converted to pixels in AppTheme with the enclosing density before maxDensity is built.
 */
val defaultHeight = 20f

fun colorSchemeFor(theme: GhostBuffer, darkTheme: Boolean): H.H_2 {
    // Must stay in step with the button colors chosen in AppTheme, which use the same positions. A
    // fifth GhostBuffer entry throws here.
    return when (theme.ordinal) {
        0 -> if (darkTheme) secondaryColorsDark else secondaryColorsLight
        1 -> if (darkTheme) primaryColorsDark else primaryColorsLight
        2 -> if (darkTheme) tertiaryColorsDark else tertiaryColorsLight
        3 -> if (darkTheme) surfaceColorsDark else surfaceColorsLight
        else -> throw NoWhenBranchMatchedException()
    }
}
