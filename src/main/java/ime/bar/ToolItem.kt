/*
 * Builds the ordered list of toolbar buttons from the user's chosen items and the encoding
 * setting. Fixed buttons (more, keyboard, optional encoding, collapse) get dropOrder 0, and each
 * chosen item gets its 1-based position among the kept items. encodingLabel picks the string
 * resource for the encoding button from the current Mongolian encoding mode. Labels are resolved
 * once here from the given context.
 */
package ime.bar

import android.content.Context
import app.ime.MongolianEncodingMode
import app.ime.ToolbarItem

/**
 * dropOrder 0 marks a fixed button; a larger value is the item's place among the user's choices.
 */
data class ToolItem(
    val action: SurfaceAction,
    val icon: ToolIcon,
    val label: String,
    val dropOrder: Int,
) {
    companion object {
        /**
         * The bar's tools: more, keyboard, the encoding when shown, the chosen [items] in their
         * order (dropped last to first when space is short), and collapse.
         */
        fun toolbarButtons(
            context: Context,
            items: List<ToolbarItem>,
            showEncoding: Boolean,
            encoding: MongolianEncodingMode,
        ): List<ToolItem> = buildList {
            add(ToolItem(SurfaceAction.MORE, ToolIcon.MORE, context.getString(2131428173), 0))
            add(ToolItem(SurfaceAction.KEYBOARD, ToolIcon.KEYBOARD, context.getString(2131428300), 0))
            if (showEncoding) {
                add(ToolItem(SurfaceAction.ENCODING, ToolIcon.ENCODING, context.getString(encodingLabel(encoding)), 0))
            }
            // ENCODING is filtered out first, so it appears at most once, right after keyboard,
            // and only when showEncoding is set. Numbering counts after filtering. Example:
            // [EMOJI, ENCODING, VOICE] gives EMOJI order 1 and VOICE order 2.
            items.filter { it != ToolbarItem.ENCODING }.forEachIndexed { index, feature ->
                val order = index + 1
                val button = when (feature) {
                    ToolbarItem.CLIPBOARD -> ToolItem(SurfaceAction.CLIPBOARD, ToolIcon.CLIPBOARD, context.getString(2131428160), order)
                    ToolbarItem.EMOJI -> ToolItem(SurfaceAction.EMOJI, ToolIcon.EMOJI, context.getString(2131428163), order)
                    ToolbarItem.VOICE -> ToolItem(SurfaceAction.VOICE, ToolIcon.VOICE, context.getString(2131427412), order)
                    ToolbarItem.TRANSLATE -> ToolItem(SurfaceAction.TRANSLATE, ToolIcon.TRANSLATE, context.getString(2131427411), order)
                    ToolbarItem.EDIT -> ToolItem(SurfaceAction.EDIT, ToolIcon.EDIT, context.getString(2131428162), order)
                    ToolbarItem.ASSISTANT -> ToolItem(SurfaceAction.AI, ToolIcon.AI, context.getString(2131428158), order)
                    ToolbarItem.PHOTO -> ToolItem(SurfaceAction.PHOTO, ToolIcon.PHOTO, context.getString(2131427410), order)
                    ToolbarItem.PHRASE -> ToolItem(SurfaceAction.PHRASE, ToolIcon.PHRASE, context.getString(2131428174), order)
                    ToolbarItem.THEME -> ToolItem(SurfaceAction.SKIN, ToolIcon.THEME, context.getString(2131427900), order)
                    ToolbarItem.HEIGHT -> ToolItem(SurfaceAction.HEIGHT, ToolIcon.HEIGHT, context.getString(2131427899), order)
                    ToolbarItem.ONE_HAND -> ToolItem(SurfaceAction.ONE_HAND, ToolIcon.ONE_HAND, context.getString(2131427790), order)
                    ToolbarItem.ENCODING -> ToolItem(SurfaceAction.ENCODING, ToolIcon.ENCODING, context.getString(encodingLabel(encoding)), order)
                }
                add(button)
            }
            // Collapse is always appended last with dropOrder 0.
            add(ToolItem(SurfaceAction.COLLAPSE, ToolIcon.COLLAPSE, context.getString(2131428161), 0))
        }

        /** Label of the Mongolian encoding tool for [mode]. */
        fun encodingLabel(mode: MongolianEncodingMode): Int {
            // The when is exhaustive over the enum, so adding an encoding mode fails to compile
            // until it has a label here.
            return when (mode) {
                MongolianEncodingMode.ANDROID -> 2131428169
                MongolianEncodingMode.UNICODE -> 2131428167
                MongolianEncodingMode.MENKSOFT -> 2131428166
                MongolianEncodingMode.GB2010 -> 2131428168
            }
        }
    }
}
