/*
 * Composable bodies for fixed settings items, picked by kind, with one shared instance per kind
 * from 0 to 18 held in the companion. invoke reads the composer from its second argument and the
 * change flags from its third. It may skip; otherwise it draws one item. Depending on the kind,
 * that item is a titled section over given section content, a divider, a themed container, a
 * header, a hint, a status message, a caption, a banner, a heading or a tonal icon label. The
 * strings this class passes on are looked up by resource id through the composer.
 */
package app.ui3

import app.compose.ButtonVariant
import app.compose.SettingsComponents
import app.ezn.EznCrypto
import app.license.ui.DeviceLicenseUi
import app.runtime.UiComposer
import app.style.LocalColors
import app.style.LocalTypography
import app.style.ThemeColors
import app.style.TypeScale
import app.text.TextAlignment
import app.ui.AppUiKt
import app.translate.ui.TranslateScreens
import ime.ui.compose.ImeUiHelpers
import app.widgets.AppUiUtilsRender

class SettingsItemContent2(
    val kind: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ) {
        val composer = p2 as UiComposer
        val changed = (p3 as Number).toInt()
        // The animated-visibility contents (12 and the last one) are never skipped.
        if (kind != 12 && kind != 18 && (changed and 0x11) == 16 && composer.canSkip()) {
            composer.skipGroup()
            return
        }
        // Kinds 0, 1, 2, 13 and 14 share one shape: a title string, a null second argument and a
        // section body from SettingsSections or DetailSections.
        when (kind) {
            0 -> SettingsComponents.composableLambda(
                EznCrypto.getStringResource(2131427337, composer),
                null,
                SettingsSections.primarySection,
                composer,
                384,
            )
            1 -> SettingsComponents.composableLambda(
                EznCrypto.getStringResource(2131427334, composer),
                null,
                SettingsSections.secondarySection,
                composer,
                384,
            )
            2 -> SettingsComponents.composableLambda(
                EznCrypto.getStringResource(2131427330, composer),
                null,
                SettingsSections.tertiarySection,
                composer,
                384,
            )
            // Five kinds draw the same divider; they differ only in which shared instance the
            // caller uses.
            3, 5, 6, 9, 15 -> SettingsComponents.divider(null, composer, 0)
            4 -> TranslateScreens.ThemedContainer(0, 1, composer, null)
            7 -> SettingsScreens.headerSection(0, composer)
            8 -> AppUiKt.HintText(EznCrypto.getStringResource(2131427639, composer), null, composer, 0, 2)
            10 -> ImeUiHelpers.ComposeStatusMessage(EznCrypto.getStringResource(2131427761, composer), null, null, composer, 0, 6)
            11 -> {
                val text = EznCrypto.getStringResource(2131427762, composer)
                val style = (composer.consume(LocalTypography.local) as TypeScale).caption
                AppUiUtilsRender(
                    text,
                    null,
                    (composer.consume(LocalColors.local) as ThemeColors).secondaryText,
                    style,
                    null,
                    360f,
                    0,
                    composer,
                    196608,
                    82,
                )
            }
            12 -> {
                // Kind 12 passes 0L as its colour and TextAlignment(3), where the caption kinds
                // pass the theme's secondary text colour and null.
                AppUiUtilsRender(
                    EznCrypto.getStringResource(2131427897, composer),
                    null,
                    0L,
                    (composer.consume(LocalTypography.local) as TypeScale).banner,
                    TextAlignment(3),
                    240f,
                    0,
                    composer,
                    196608,
                    70,
                )
            }
            // Kinds 0 and 13 look up the same title resource but show different section content.
            13 -> SettingsComponents.composableLambda(
                EznCrypto.getStringResource(2131427337, composer),
                null,
                DetailSections.primarySection,
                composer,
                384,
            )
            14 -> SettingsComponents.composableLambda(
                EznCrypto.getStringResource(2131427971, composer),
                null,
                DetailSections.secondarySection,
                composer,
                384,
            )
            16 -> {
                val text = EznCrypto.getStringResource(2131427694, composer)
                val style = (composer.consume(LocalTypography.local) as TypeScale).heading
                // The heading takes its colour from headingText and its style from the heading
                // entry of the type scale.
                AppUiUtilsRender(
                    text,
                    null,
                    (composer.consume(LocalColors.local) as ThemeColors).headingText,
                    style,
                    null,
                    0.0f,
                    0,
                    composer,
                    0,
                    114,
                )
            }
            // Kind 17 hands the tonal button variant and the screen's leading icon to the license
            // UI's label widget.
            17 -> DeviceLicenseUi.IconLabel(
                null,
                ButtonVariant.TONAL,
                ScreenComposableKeys.leadingIcon,
                composer,
                432,
                1,
            )
            else -> {
                // Only kind 18 is built for this branch. A kind outside 0 to 18 from the public
                // constructor would land here too, but unlike 18 it could be skipped.
                val text = EznCrypto.getStringResource(2131428187, composer)
                val style = (composer.consume(LocalTypography.local) as TypeScale).caption
                AppUiUtilsRender(
                    text,
                    null,
                    (composer.consume(LocalColors.local) as ThemeColors).secondaryText,
                    style,
                    null,
                    200f,
                    0,
                    composer,
                    196608,
                    82,
                )
            }
        }
    }

    /**
     * There is one instance per kind, so callers share the same lambda objects. Each constant name
     * follows the branch its kind takes in invoke.
     */
    companion object {
        @JvmField val PRIMARY_SECTION = SettingsItemContent2(0)
        @JvmField val SECONDARY_SECTION = SettingsItemContent2(1)
        @JvmField val TERTIARY_SECTION = SettingsItemContent2(2)
        @JvmField val SECTION_DIVIDER = SettingsItemContent2(3)
        @JvmField val THEMED_CONTAINER = SettingsItemContent2(4)
        @JvmField val CONTAINER_DIVIDER = SettingsItemContent2(5)
        @JvmField val GROUP_DIVIDER = SettingsItemContent2(6)
        @JvmField val HEADER = SettingsItemContent2(7)
        @JvmField val HINT = SettingsItemContent2(8)
        @JvmField val HINT_DIVIDER = SettingsItemContent2(9)
        @JvmField val STATUS_MESSAGE = SettingsItemContent2(10)
        @JvmField val CAPTION = SettingsItemContent2(11)
        @JvmField val BANNER = SettingsItemContent2(12)
        @JvmField val DETAIL_PRIMARY_SECTION = SettingsItemContent2(13)
        @JvmField val DETAIL_SECONDARY_SECTION = SettingsItemContent2(14)
        @JvmField val DETAIL_DIVIDER = SettingsItemContent2(15)
        @JvmField val HEADING = SettingsItemContent2(16)
        @JvmField val TONAL_ICON_LABEL = SettingsItemContent2(17)
        @JvmField val ANIMATED_CAPTION = SettingsItemContent2(18)
    }
}
