/*
 * Composable bodies for one row of a picker list, in three forms chosen by kind. Kind 0 draws a
 * theme swatch and kind 1 a theme picker preview. Each is followed by a spacer and a row holding a
 * weighted label and, when showIcon is set, a check icon in the accent colour. Kind 2 draws a
 * string as a chip inside a box, with spacing, line limit and colour set by selected and showIcon.
 * Every form follows the same pattern: skip when allowed, otherwise emit a layout node by hand and
 * fill it with children.
 */
package app.ui3

import app.compose.BackupSpacing
import app.compose.SettingsComponents
import app.compose.ThemeDefaults
import app.compose.ThemePalettes
import app.ezn.EznCrypto
import app.layout.Arrangements
import app.layout.BoxPolicies
import app.layout.RowPolicies
import app.layout.RowWeights
import app.layout.Spacers
import app.modifier.Alignments
import app.modifier.BaseModifier
import app.modifier.ModifierMaterializer
import app.node.NodeSetters
import app.runtime.ComposeNodes
import app.runtime.UiComposer
import app.style.IconViews
import ime.bar.KeyboardStyle
import app.style.LocalColors
import app.style.LocalTypography
import app.style.ThemeColors
import app.style.TypeScale
import app.ui4.ThemePreviews
import app.widgets.AppUiUtilsRender

/**
 * The primary constructor is private. Each public constructor differs only in parameter order and
 * source type, and each fixes the kind, so the cast of source in invoke matches what was passed.
 */
class PhraseItemContent private constructor(
    val kind: Int,
    val source: Any?,
    val selected: Boolean,
    val showIcon: Boolean,
) : (Any?, Any?) -> Unit {
    constructor(source: ThemeDefaults, selected: Boolean, showIcon: Boolean) : this(0, source, selected, showIcon)

    constructor(selected: Boolean, source: KeyboardStyle, showIcon: Boolean) : this(1, source, selected, showIcon)

    constructor(selected: Boolean, showIcon: Boolean, source: String) : this(2, source, selected, showIcon)

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ) {
        when (kind) {
            0 -> {
                val composer = p1 as UiComposer
                // The whole body is skipped only when the low two bits of the change flags are 2
                // and the composer allows it. For example, flags 6 give 6 and 3 = 2 and may skip,
                // while flags 7 give 3 and recompose. Kinds 1 and 2 test the same way.
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipGroup()
                } else {
                    val theme = source as ThemeDefaults
                    // The swatch palette is looked up from both the theme and selected.
                    val colors = ThemePalettes.colorsFor(theme, selected)
                    val base = BaseModifier.instance
                    ThemePreviews.swatch(colors, androidx.compose.foundation.layout.c_2.d(base, 44f), composer, 48)
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.d(base, BackupSpacing.gap))
                    val alignment = Alignments.rowAlignment
                    val policy = RowPolicies.rowPolicy(Arrangements.rowDefault, alignment, composer, 48)
                    val keyHash = composer.keyHash
                    val localMap = composer.localMap()
                    // The key hash, the local map and the materialized modifier are all gathered
                    // before the node starts, so they are ready to set on it.
                    val modifier = ModifierMaterializer.materialize(composer, base)
                    val factory = NodeSetters.factory
                    // Emits the row node, then applies its policy, locals, key hash and modifier.
                    composer.startNode()
                    // A new node is built from the factory only while inserting. On later
                    // recompositions the node already in place is reused instead of creating
                    // another.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeNodes.update(composer, NodeSetters.measurePolicy, policy)
                    ComposeNodes.update(composer, NodeSetters.localMap, localMap)
                    val setKeyHash = NodeSetters.keyHash
                    // The key hash is written only when inserting or when the remembered value
                    // differs from the current one, so an unchanged hash costs nothing on
                    // recomposition.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeNodes.update(composer, NodeSetters.modifier, modifier)
                    val label = EznCrypto.getStringResource(theme.labelRes, composer)
                    val style = (composer.consume(LocalTypography.local) as TypeScale).itemLabel
                    AppUiUtilsRender(label, RowWeights.weight(1.0f), 0L, style, null, 120f, 0, composer, 196608, 84)
                    // This group opens whether or not showIcon is set. The slot layout therefore
                    // keeps the same shape, and toggling the icon only changes what sits inside
                    // the group.
                    composer.startGroup(-1228254959)
                    if (showIcon) {
                        val icon = ThemePreviews.checkIcon()
                        val tint = (composer.consume(LocalColors.local) as ThemeColors).accent
                        IconViews.icon(icon, null, androidx.compose.foundation.layout.c_2.i(base, BackupSpacing.iconSize), tint, composer, 432, 0)
                    }
                    composer.endGroup(false)
                    // Closes the node opened by startNode. Every start above must be matched in
                    // this order, or the composer's groups fall out of balance.
                    composer.endGroup(true)
                }
            }
            1 -> {
                val composer = p1 as UiComposer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipGroup()
                } else {
                    val styles = source as KeyboardStyle
                    // Here selection chooses between the style's two themes instead of being
                    // passed on, so the preview itself shows the active or inactive look.
                    val theme = if (selected) styles.activeTheme else styles.inactiveTheme
                    val base = BaseModifier.instance
                    SettingsComponents.themePicker(theme, androidx.compose.foundation.layout.c_2.d(base, 44f), composer, 48, 0)
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.d(base, BackupSpacing.gap))
                    val alignment = Alignments.rowAlignment
                    val policy = RowPolicies.rowPolicy(Arrangements.rowDefault, alignment, composer, 48)
                    val keyHash = composer.keyHash
                    val localMap = composer.localMap()
                    val modifier = ModifierMaterializer.materialize(composer, base)
                    val factory = NodeSetters.factory
                    // Emits the row node, then applies its policy, locals, key hash and modifier.
                    composer.startNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeNodes.update(composer, NodeSetters.measurePolicy, policy)
                    ComposeNodes.update(composer, NodeSetters.localMap, localMap)
                    val setKeyHash = NodeSetters.keyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeNodes.update(composer, NodeSetters.modifier, modifier)
                    // Unlike kind 0, the label resource comes from a call on the style, not from a
                    // field.
                    val label = EznCrypto.getStringResource(styles.labelRes(), composer)
                    val style = (composer.consume(LocalTypography.local) as TypeScale).itemLabel
                    AppUiUtilsRender(label, RowWeights.weight(1.0f), 0L, style, null, 120f, 0, composer, 196608, 84)
                    composer.startGroup(-1575923482)
                    if (showIcon) {
                        val icon = ThemePreviews.checkIcon()
                        val tint = (composer.consume(LocalColors.local) as ThemeColors).accent
                        IconViews.icon(icon, null, androidx.compose.foundation.layout.c_2.i(base, BackupSpacing.iconSize), tint, composer, 432, 0)
                    }
                    composer.endGroup(false)
                    composer.endGroup(true)
                }
            }
            else -> {
                val composer = p1 as UiComposer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipGroup()
                } else {
                    val base = BaseModifier.instance
                    // The second spacing value passed is 10 when selected and 0 otherwise, while
                    // 6.0 is passed either way.
                    val padded = androidx.compose.foundation.layout.b_2.e(base, 6.0f, if (selected) 10f else 0f)
                    // Box layout with a fixed alignment; this kind uses no row, weight or spacer.
                    val policy = BoxPolicies.boxPolicy(Alignments.boxAlignment, false)
                    val keyHash = composer.keyHash
                    val localMap = composer.localMap()
                    val modifier = ModifierMaterializer.materialize(composer, padded)
                    val factory = NodeSetters.factory
                    // Emits the box node, then applies its policy, locals, key hash and modifier.
                    composer.startNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeNodes.update(composer, NodeSetters.measurePolicy, policy)
                    ComposeNodes.update(composer, NodeSetters.localMap, localMap)
                    val setKeyHash = NodeSetters.keyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeNodes.update(composer, NodeSetters.modifier, modifier)
                    val style = (composer.consume(LocalTypography.local) as TypeScale).chipLabel
                    val color: Long
                    // In this kind showIcon draws no icon; it only switches the text colour
                    // between highlight and secondary. Each branch has its own group key, so the
                    // composer can tell which branch ran last time.
                    if (showIcon) {
                        composer.startGroup(-1364300895)
                        color = (composer.consume(LocalColors.local) as ThemeColors).highlightText
                        composer.endGroup(false)
                    } else {
                        composer.startGroup(-1364204454)
                        color = (composer.consume(LocalColors.local) as ThemeColors).secondaryText
                        composer.endGroup(false)
                    }
                    val metric = SettingsComponents.chipTextMetric
                    // A selected chip shows its whole text; otherwise the text is capped at one
                    // line.
                    val maxLines = if (selected) Int.MAX_VALUE else 1
                    AppUiUtilsRender(source as String, null, color, style, null, metric, maxLines, composer, 196608, 18)
                    // Only the node is left to close here, since the colour groups were closed
                    // inside their branches.
                    composer.endGroup(true)
                }
            }
        }
    }
}
