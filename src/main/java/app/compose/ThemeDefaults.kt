/*
 * Defines the app's Material 3 theme: four pairs of light and dark color schemes, four pairs of
 * semantic color sets, one typography and one shape scale, and the AppTheme composable that
 * chooses among them. AppTheme works out dark mode from the mode string and looks up a GhostBuffer
 * entry by key. That entry's ordinal picks both a color scheme, through colorSchemeFor, and a
 * semantic set for contentColorLocal, so the two when blocks must keep the same ordinal order.
 * AppTheme also provides the language string, a layout direction derived from it, and a view
 * configuration built from the enclosing one and defaultHeight. It then wraps the content in
 * MaterialTheme, while the composition locals declared at the bottom give defaults to code running
 * outside it.
 */
package app.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.LocaleUtils

/**
 * Light and dark schemes name the same roles; surfaceTint, surfaceBright and surfaceDim keep the
 * material defaults.
 */
val primaryColorsLight: ColorScheme = lightColorScheme(
    primary = Color(0xFFB84A3A),
    onPrimary = Color(0xFFFFFBF7),
    primaryContainer = Color(0xFFF4DED8),
    onPrimaryContainer = Color(0xFF3C100B),
    inversePrimary = Color(0xFFFFB4A8),
    secondary = Color(0xFF65736D),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFDDE5E0),
    onSecondaryContainer = Color(0xFF18211E),
    tertiary = Color(0xFFA78252),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFF2E2C7),
    onTertiaryContainer = Color(0xFF30230F),
    background = Color(0xFFF7F2E8),
    onBackground = Color(0xFF20201E),
    surface = Color(0xFFFFFDF8),
    onSurface = Color(0xFF20201E),
    surfaceVariant = Color(0xFFECE5D9),
    onSurfaceVariant = Color(0xFF625D55),
    inverseSurface = Color(0xFF34312C),
    inverseOnSurface = Color(0xFFF9F1E6),
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF81786C),
    outlineVariant = Color(0xFFD8D0C2),
    scrim = Color.Black,
    surfaceContainer = Color(0xFFF3EDE3),
    surfaceContainerHigh = Color(0xFFEDE5D9),
    surfaceContainerHighest = Color(0xFFE5DDD1),
    surfaceContainerLow = Color(0xFFFBF7EF),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * Dark counterpart of primaryColorsLight, used for ordinal 1 when darkTheme is true. Its
 * inversePrimary is the light scheme's primary, and the light scheme's inversePrimary is this
 * primary. Every light and dark pair below repeats this cross-link, so change both schemes
 * together.
 */
val primaryColorsDark: ColorScheme = darkColorScheme(
    primary = Color(0xFFFFB4A8),
    onPrimary = Color(0xFF641F16),
    primaryContainer = Color(0xFF8D3025),
    onPrimaryContainer = Color(0xFFFFDAD4),
    inversePrimary = Color(0xFFB84A3A),
    secondary = Color(0xFFBFCBC4),
    onSecondary = Color(0xFF2A352F),
    secondaryContainer = Color(0xFF404C46),
    onSecondaryContainer = Color(0xFFDCE8E1),
    tertiary = Color(0xFFE0C28F),
    onTertiary = Color(0xFF3E2E13),
    tertiaryContainer = Color(0xFF584425),
    onTertiaryContainer = Color(0xFFFBE0AC),
    background = Color(0xFF15130F),
    onBackground = Color(0xFFECE5DB),
    surface = Color(0xFF1C1914),
    onSurface = Color(0xFFECE5DB),
    surfaceVariant = Color(0xFF4C463D),
    onSurfaceVariant = Color(0xFFCFC6B9),
    inverseSurface = Color(0xFFECE5DB),
    inverseOnSurface = Color(0xFF33302A),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF9A9185),
    outlineVariant = Color(0xFF4D463D),
    scrim = Color.Black,
    surfaceContainer = Color(0xFF25211B),
    surfaceContainerHigh = Color(0xFF2F2A23),
    surfaceContainerHighest = Color(0xFF39332B),
    surfaceContainerLow = Color(0xFF201D18),
    surfaceContainerLowest = Color(0xFF100E0B),
)

/**
 * Selected for ordinal 0 and paired there with the outline semantic sets. The error roles are
 * identical in every light scheme in this file, and the dark error roles are identical across
 * every dark scheme.
 */
val secondaryColorsLight: ColorScheme = lightColorScheme(
    primary = Color(0xFF2E6BE6),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFD5E1FA),
    onPrimaryContainer = Color(0xFF0C1B3A),
    inversePrimary = Color(0xFF5B8DEF),
    secondary = Color(0xFF5C6673),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFDEE0E3),
    onSecondaryContainer = Color(0xFF171A1D),
    tertiary = Color(0xFF2E7E8F),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFD5E5E9),
    onTertiaryContainer = Color(0xFF0C2024),
    background = Color(0xFFF5F6F8),
    onBackground = Color(0xFF1B1D22),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF1B1D22),
    surfaceVariant = Color(0xFFF1F2F5),
    onSurfaceVariant = Color(0xFF878D98),
    inverseSurface = Color(0xFF2A2D34),
    inverseOnSurface = Color(0xFFF5F6F8),
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF9EA3AD),
    outlineVariant = Color(0xFFE3E5EA),
    scrim = Color.Black,
    surfaceContainer = Color(0xFFEEF0F3),
    surfaceContainerHigh = Color(0xFFEAECF0),
    surfaceContainerHighest = Color(0xFFE6E8EC),
    surfaceContainerLow = Color(0xFFF6F7F9),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * In this dark scheme, surfaceVariant, outlineVariant and surfaceContainerHighest share one value,
 * and inverseSurface equals onSurface. The tertiary and surface dark schemes follow the same
 * pattern, while primaryColorsDark shares only the inverseSurface one.
 */
val secondaryColorsDark: ColorScheme = darkColorScheme(
    primary = Color(0xFF5B8DEF),
    onPrimary = Color(0xFF0B1B38),
    primaryContainer = Color(0xFF2350AD),
    onPrimaryContainer = Color(0xFFDEE8FC),
    inversePrimary = Color(0xFF2E6BE6),
    secondary = Color(0xFFC6C9CE),
    onSecondary = Color(0xFF292E34),
    secondaryContainer = Color(0xFF454D56),
    onSecondaryContainer = Color(0xFFE8E9EB),
    tertiary = Color(0xFFB6D2D8),
    onTertiary = Color(0xFF153940),
    tertiaryContainer = Color(0xFF235F6B),
    onTertiaryContainer = Color(0xFFE2EDEF),
    background = Color(0xFF141519),
    onBackground = Color(0xFFECEDF0),
    surface = Color(0xFF1F2127),
    onSurface = Color(0xFFECEDF0),
    surfaceVariant = Color(0xFF3A3E47),
    onSurfaceVariant = Color(0xFF8B909B),
    inverseSurface = Color(0xFFECEDF0),
    inverseOnSurface = Color(0xFF2A2D34),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF6B6F79),
    outlineVariant = Color(0xFF3A3E47),
    scrim = Color.Black,
    surfaceContainer = Color(0xFF1A1C21),
    surfaceContainerHigh = Color(0xFF2A2D34),
    surfaceContainerHighest = Color(0xFF3A3E47),
    surfaceContainerLow = Color(0xFF1C1E24),
    surfaceContainerLowest = Color(0xFF0F1013),
)

/**
 * Selected for ordinal 2 and paired with lightTextButtonColors, whose pressed overlay reuses this
 * scheme's onSurface color under a low alpha byte.
 */
val tertiaryColorsLight: ColorScheme = lightColorScheme(
    primary = Color(0xFF3E5C8F),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFD8DEE9),
    onPrimaryContainer = Color(0xFF101724),
    inversePrimary = Color(0xFF8FA9D9),
    secondary = Color(0xFF5A6478),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFDEE0E4),
    onSecondaryContainer = Color(0xFF17191E),
    tertiary = Color(0xFF6A5D9E),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFE1DFEC),
    onTertiaryContainer = Color(0xFF1A1728),
    background = Color(0xFFF0F2F7),
    onBackground = Color(0xFF1C1F26),
    surface = Color(0xFFFCFDFF),
    onSurface = Color(0xFF1C1F26),
    surfaceVariant = Color(0xFFEAEDF4),
    onSurfaceVariant = Color(0xFF7C8394),
    inverseSurface = Color(0xFF292F3B),
    inverseOnSurface = Color(0xFFF0F2F7),
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF939AA9),
    outlineVariant = Color(0xFFD9DEE9),
    scrim = Color.Black,
    surfaceContainer = Color(0xFFE8EBF2),
    surfaceContainerHigh = Color(0xFFE3E7EF),
    surfaceContainerHighest = Color(0xFFDEE3EC),
    surfaceContainerLow = Color(0xFFF2F4F9),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * Dark scheme for ordinal 2; its inversePrimary equals tertiaryColorsLight.primary, and
 * tertiaryColorsLight.inversePrimary equals this primary.
 */
val tertiaryColorsDark: ColorScheme = darkColorScheme(
    primary = Color(0xFF8FA9D9),
    onPrimary = Color(0xFF16233C),
    primaryContainer = Color(0xFF2E456B),
    onPrimaryContainer = Color(0xFFE9EEF7),
    inversePrimary = Color(0xFF3E5C8F),
    secondary = Color(0xFFC5C9D0),
    onSecondary = Color(0xFF292D36),
    secondaryContainer = Color(0xFF444B5A),
    onSecondaryContainer = Color(0xFFE8E9EC),
    tertiary = Color(0xFFCBC6DD),
    onTertiary = Color(0xFF302A47),
    tertiaryContainer = Color(0xFF504677),
    onTertiaryContainer = Color(0xFFEAE8F1),
    background = Color(0xFF14171D),
    onBackground = Color(0xFFE8EAF0),
    surface = Color(0xFF1F242E),
    onSurface = Color(0xFFE8EAF0),
    surfaceVariant = Color(0xFF3A4150),
    onSurfaceVariant = Color(0xFF8B93A5),
    inverseSurface = Color(0xFFE8EAF0),
    inverseOnSurface = Color(0xFF292F3B),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF6B7283),
    outlineVariant = Color(0xFF3A4150),
    scrim = Color.Black,
    surfaceContainer = Color(0xFF1A1E26),
    surfaceContainerHigh = Color(0xFF292F3B),
    surfaceContainerHighest = Color(0xFF3A4150),
    surfaceContainerLow = Color(0xFF1D212A),
    surfaceContainerLowest = Color(0xFF0F1116),
)

/**
 * Selected for ordinal 3 together with lightIconButtonColors; the color part of that set's overlay
 * matches this scheme's onSurface.
 */
val surfaceColorsLight: ColorScheme = lightColorScheme(
    primary = Color(0xFF3F6B54),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFD9E1DD),
    onPrimaryContainer = Color(0xFF101B15),
    inversePrimary = Color(0xFF94C0A7),
    secondary = Color(0xFF5A685E),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFDEE1DF),
    onSecondaryContainer = Color(0xFF171A18),
    tertiary = Color(0xFF6C7A4F),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFE2E4DC),
    onTertiaryContainer = Color(0xFF1B1F14),
    background = Color(0xFFF0F4F1),
    onBackground = Color(0xFF1C211E),
    surface = Color(0xFFFCFEFC),
    onSurface = Color(0xFF1C211E),
    surfaceVariant = Color(0xFFEAF0EB),
    onSurfaceVariant = Color(0xFF7E8880),
    inverseSurface = Color(0xFF2A332D),
    inverseOnSurface = Color(0xFFF0F4F1),
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF959E97),
    outlineVariant = Color(0xFFD8E1DA),
    scrim = Color.Black,
    surfaceContainer = Color(0xFFE9EEEA),
    surfaceContainerHigh = Color(0xFFE3EAE5),
    surfaceContainerHighest = Color(0xFFDDE5DF),
    surfaceContainerLow = Color(0xFFF3F6F3),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * Dark scheme for ordinal 3, paired with darkIconButtonColors. That set's overlay takes its color
 * part from surfaceColorsLight.surface rather than from a value in this scheme.
 */
val surfaceColorsDark: ColorScheme = darkColorScheme(
    primary = Color(0xFF94C0A7),
    onPrimary = Color(0xFF12291C),
    primaryContainer = Color(0xFF2F503F),
    onPrimaryContainer = Color(0xFFEAF2ED),
    inversePrimary = Color(0xFF3F6B54),
    secondary = Color(0xFFC5CAC7),
    onSecondary = Color(0xFF292F2A),
    secondaryContainer = Color(0xFF444E47),
    onSecondaryContainer = Color(0xFFE8EAE9),
    tertiary = Color(0xFFCCD0C1),
    onTertiary = Color(0xFF313724),
    tertiaryContainer = Color(0xFF515C3B),
    onTertiaryContainer = Color(0xFFEBECE6),
    background = Color(0xFF151A17),
    onBackground = Color(0xFFE7ECE8),
    surface = Color(0xFF202823),
    onSurface = Color(0xFFE7ECE8),
    surfaceVariant = Color(0xFF3A453D),
    onSurfaceVariant = Color(0xFF8C978F),
    inverseSurface = Color(0xFFE7ECE8),
    inverseOnSurface = Color(0xFF2A332D),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF6B766E),
    outlineVariant = Color(0xFF3A453D),
    scrim = Color.Black,
    surfaceContainer = Color(0xFF1A201C),
    surfaceContainerHigh = Color(0xFF2A332D),
    surfaceContainerHighest = Color(0xFF3A453D),
    surfaceContainerLow = Color(0xFF1D2420),
    surfaceContainerLowest = Color(0xFF101411),
)

/**
 * Semantic colors: success and warning roles, divider and pressed overlay.
 */
internal val lightButtonColors = PaperSemanticColors(
    Color(0xFF4E6B5D), Color(0xFFDDE8E1), Color(0xFF193126), Color(0xFF8A5B17),
    Color(0xFFF6E3BD), Color(0xFF3A2707), Color(0xFFD8D0C2), Color(0x1420201E)
)
/**
 * Dark set for ordinal 1, paired with primaryColorsDark. Its seventh value, the divider, equals
 * primaryColorsDark.outlineVariant, just as the light set's divider equals
 * primaryColorsLight.outlineVariant. The eighth value, the pressed overlay, takes its color part
 * from primaryColorsLight.surface.
 */
internal val darkButtonColors = PaperSemanticColors(
    Color(0xFFA9D0B9), Color(0xFF294438), Color(0xFFD0EDDB), Color(0xFFE8C17A),
    Color(0xFF59451F), Color(0xFFFFE6B4), Color(0xFF4D463D), Color(0x18FFFDF8)
)
/**
 * The remaining six sets come from two builders, so within the light group or the dark group they
 * differ only in divider and pressed overlay. Each light overlay combines alpha byte 0x14 with the
 * onSurface of its paired light scheme, here secondaryColorsLight.
 */
internal val lightOutlineButtonColors = outlineButtonColors(Color(0xFFEEEFF2), Color(0x141B1D22))
/**
 * Each dark overlay combines alpha byte 0x18 with the surface color of the paired light scheme,
 * here secondaryColorsLight.
 */
internal val darkOutlineButtonColors = outlineButtonColorsDark(Color(0xFF2C2F36), Color(0x18FFFFFF))
/**
 * Text pair, used for ordinal 2 beside the tertiary schemes.
 */
internal val lightTextButtonColors = outlineButtonColors(Color(0xFFE9ECF2), Color(0x141C1F26))
internal val darkTextButtonColors = outlineButtonColorsDark(Color(0xFF2B313D), Color(0x18FCFDFF))
/**
 * Icon pair, used for ordinal 3 beside the surface schemes.
 */
internal val lightIconButtonColors = outlineButtonColors(Color(0xFFE8EDE9), Color(0x141C211E))
internal val darkIconButtonColors = outlineButtonColorsDark(Color(0xFF2C342E), Color(0x18FCFEFC))

/**
 * Wrap any UI that reads MaterialTheme or the locals below in this call. All three strings are
 * matched exactly, and an unknown themeName falls back to GhostBuffer.DEFAULT instead of failing.
 */
@Composable
fun AppTheme(mode: String, themeName: String, language: String, content: @Composable () -> Unit) {
    // Only the exact lowercase strings "light" and "dark" force a mode. Any other value, including
    // an empty or differently cased one, follows the system setting.
    val darkTheme = when (mode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }

    // The lookup scans the entries in order, so if keys repeat the first match wins. The chosen
    // entry's ordinal, not its key, drives both the color scheme and the semantic set below.
    val theme = GhostBuffer.entries.firstOrNull { it.key == themeName } ?: GhostBuffer.DEFAULT

    // remember has no keys here, so this Typography is built once and kept for as long as this
    // call stays in the composition.
    val typography = remember {
        // Body and heading styles use different default families.
        val bodyFamily = FontFamily.SansSerif
        // Serif and SansSerif are generic platform families, so the actual faces depend on the
        // device.
        val headingFamily = FontFamily.Serif

        val headingWeight = FontWeight.SemiBold
        // titleWeight covers titleSmall, labelMedium and labelSmall, while bodyWeight covers only
        // the three body styles.
        val titleWeight = FontWeight.Medium
        val bodyWeight = FontWeight.Normal

        // The first seven styles use headingFamily. From the eighth on, bodyFamily is used, even
        // where headingWeight is kept. Each pair is a size and its line height, for example 40 with
        // 48 and 14 with 21.
        Typography(
            displayLarge = TextStyle(fontSize = 40.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 48.sp),
            displayMedium = TextStyle(fontSize = 34.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 42.sp),
            displaySmall = TextStyle(fontSize = 30.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 38.sp),
            headlineLarge = TextStyle(fontSize = 28.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 36.sp),
            headlineMedium = TextStyle(fontSize = 24.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 32.sp),
            headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 28.sp),
            titleLarge = TextStyle(fontSize = 20.sp, fontWeight = headingWeight, fontFamily = headingFamily, lineHeight = 28.sp),
            titleMedium = TextStyle(fontSize = 16.sp, fontWeight = headingWeight, fontFamily = bodyFamily, lineHeight = 24.sp),
            titleSmall = TextStyle(fontSize = 14.sp, fontWeight = titleWeight, fontFamily = bodyFamily, lineHeight = 20.sp),
            bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = bodyWeight, fontFamily = bodyFamily, lineHeight = 24.sp),
            bodyMedium = TextStyle(fontSize = 14.sp, fontWeight = bodyWeight, fontFamily = bodyFamily, lineHeight = 21.sp),
            bodySmall = TextStyle(fontSize = 12.sp, fontWeight = bodyWeight, fontFamily = bodyFamily, lineHeight = 18.sp),
            labelLarge = TextStyle(fontSize = 14.sp, fontWeight = headingWeight, fontFamily = bodyFamily, lineHeight = 20.sp),
            labelMedium = TextStyle(fontSize = 12.sp, fontWeight = titleWeight, fontFamily = bodyFamily, lineHeight = 16.sp),
            labelSmall = TextStyle(fontSize = 11.sp, fontWeight = titleWeight, fontFamily = bodyFamily, lineHeight = 16.sp),
        )
    }
    // The same language string drives both this direction and fontFamilyLocal, so one value sets
    // both the layout direction and the language the content sees. Whenever isRtlLanguage returns
    // false, layout runs left to right.
    val layoutDirection = if (LocaleUtils.isRtlLanguage(language)) LayoutDirection.Rtl else LayoutDirection.Ltr
    // This must be read before the provider below overrides the same local. It reads the enclosing
    // value, and the floored configuration is derived from it.
    val viewConfiguration = LocalViewConfiguration.current
    // defaultHeight converted to pixels with the current density
    val sizePx = with(LocalDensity.current) { defaultHeight.dp.toPx() }

    // Recomputed only when the configuration or the converted height changes.
    val flooredConfiguration = remember(viewConfiguration, sizePx) {
        // Runs on the first composition and again only when a key changes. For example, with
        // defaultHeight 20 and density 2.5, sizePx is 50 px; a move to density 3.0 gives 60 px and
        // a new configuration.
        ClickListener_Index(viewConfiguration, sizePx)
    }

    // The configuration provided here replaces the one read above, so only the content sees the
    // floored touch slop. fontFamilyLocal carries the language code string, not a font.
    // disabledLocal is always false inside this theme.
    CompositionLocalProvider(
        LocalViewConfiguration provides flooredConfiguration,
        fontFamilyLocal provides language,
        disabledLocal provides false,
        contentColorLocal provides when (theme.ordinal) {
            // Each branch pairs a semantic set with the scheme that colorSchemeFor picks for the
            // same ordinal; ordinal 0 puts the outline sets beside the secondary schemes.
            0 -> if (darkTheme) darkOutlineButtonColors else lightOutlineButtonColors
            // Ordinal 1 pairs the button sets with the primary schemes.
            1 -> if (darkTheme) darkButtonColors else lightButtonColors
            // Ordinal 2 pairs the text sets with the tertiary schemes.
            2 -> if (darkTheme) darkTextButtonColors else lightTextButtonColors
            // Ordinal 3 pairs the icon sets with the surface schemes. An entry whose ordinal is 4
            // or more reaches the throwing branch.
            3 -> if (darkTheme) darkIconButtonColors else lightIconButtonColors
            else -> throw NoWhenBranchMatchedException()
        },
        LocalLayoutDirection provides layoutDirection
    ) {
        // MaterialTheme sits inside the provider, so it and the content both see the layout
        // direction and view configuration set above. theme and darkTheme are passed unchanged,
        // which keeps the scheme in step with contentColorLocal.
        MaterialTheme(colorScheme = colorSchemeFor(theme, darkTheme), shapes = shapes, typography = typography, content = content)
    }
}

/**
 * The first six values are shared by all dark outline, text and icon variants. Only the divider
 * and the pressed overlay differ per variant.
 */
internal fun outlineButtonColorsDark(divider: Color, pressedOverlay: Color): PaperSemanticColors {
    // These six shared values differ slightly from the first six of darkButtonColors, so the
    // ordinal 1 set cannot be rebuilt with this function.
    return PaperSemanticColors(
        Color(0xFF9BD0AF), Color(0xFF294538), Color(0xFFD2EDDC), Color(0xFFE5C278),
        Color(0xFF574722), Color(0xFFFFE6B8), divider, pressedOverlay
    )
}

/**
 * Light builder for the outline, text and icon sets; as in the dark builder, only the last two
 * arguments vary between them.
 */
internal fun outlineButtonColors(divider: Color, pressedOverlay: Color): PaperSemanticColors {
    return PaperSemanticColors(
        Color(0xFF3E7A58), Color(0xFFDBEBE0), Color(0xFF16301F), Color(0xFF8A5F17),
        Color(0xFFF4E4C2), Color(0xFF3A2A07), divider, pressedOverlay
    )
}

/**
 * Outside AppTheme, readers get lightButtonColors, the light ordinal 1 set, whatever the system
 * mode. Because this is a compositionLocalOf, readers recompose when the provided set changes, for
 * example on a switch between light and dark.
 */
internal val contentColorLocal = compositionLocalOf { lightButtonColors }

/**
 * Five corner sizes rising in steps of 4, from 8 to 24 dp.
 */
val shapes = Shapes(RoundedCornerShape(8.dp), RoundedCornerShape(12.dp), RoundedCornerShape(16.dp), RoundedCornerShape(20.dp), RoundedCornerShape(24.dp))
/**
 * The default null is what code sees outside AppTheme, so readers must handle a missing language.
 */
val fontFamilyLocal = compositionLocalOf<String?> { null }
/**
 * The default matches the value AppTheme provides, so readers see false both inside and outside
 * the theme unless a nested provider sets it.
 */
val disabledLocal = compositionLocalOf { false }
/**
 * A language's own font family; null while no custom typeface is loaded.
 */
val typographyLocal = compositionLocalOf<FontFamily?> { null }
/**
 * The floor of the touch slop in dp, converted to pixels in AppTheme with the enclosing density.
 */
val defaultHeight = 20f

/**
 * Maps a GhostBuffer entry and the resolved dark flag to a ColorScheme; it is public, so callers
 * outside AppTheme get the same choice. An entry with ordinal 4 or more throws
 * NoWhenBranchMatchedException, and reordering the entries changes which scheme each key gets.
 */
fun colorSchemeFor(theme: GhostBuffer, darkTheme: Boolean): ColorScheme {
    return when (theme.ordinal) {
        // Ordinal 0 maps to the secondary pair, not the primary one. The order 0 secondary, 1
        // primary, 2 tertiary, 3 surface must match the when in AppTheme.
        0 -> if (darkTheme) secondaryColorsDark else secondaryColorsLight
        1 -> if (darkTheme) primaryColorsDark else primaryColorsLight
        2 -> if (darkTheme) tertiaryColorsDark else tertiaryColorsLight
        3 -> if (darkTheme) surfaceColorsDark else surfaceColorsLight
        else -> throw NoWhenBranchMatchedException()
    }
}
