/*
 * Draws every icon as a placeholder: a filled shape in the kind's colour with its word on it, both
 * chosen per ActionKind by look. draw builds the shape into the caller's scratch path and fills
 * it. It outlines the shape when the caller's stroke has a colour, then sizes the word to fit the
 * shape and draws it in white. The caller's paints are changed during the call and restored from
 * the two kept copies before it returns.
 */
package ime.bar

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface

/** Draws the keyboard's icons centred at (cx, cy) within [size]. */
object IconRenderer {
    /**
     * room is the share of size the word's width may take, so narrow shapes such as DIAMOND and
     * TRIANGLE leave less width for it.
     */
    private enum class Shape(val room: Float) { CIRCLE(0.78f), ROUNDED(0.84f), PILL(0.9f), HEXAGON(0.72f), DIAMOND(0.56f), TRIANGLE(0.6f) }

    /**
     * One icon's shape, fill colour and word.
     */
    private class Look(val shape: Shape, val color: Int, val word: String)

    private const val RED = 0xFFC62828.toInt()
    private const val PINK = 0xFFAD1457.toInt()
    private const val PURPLE = 0xFF6A1B9A.toInt()
    private const val INDIGO = 0xFF283593.toInt()
    private const val BLUE = 0xFF1565C0.toInt()
    private const val TEAL = 0xFF00695C.toInt()
    private const val GREEN = 0xFF2E7D32.toInt()
    private const val BROWN = 0xFF6D4C41.toInt()
    private const val ORANGE = 0xFFD84315.toInt()
    private const val GREY = 0xFF455A64.toInt()

    /** Words are the app's own tool labels, shortened to fit the shape. */
    private fun look(kind: ActionKind) = when (kind) {
        ActionKind.KEYBOARD -> Look(Shape.ROUNDED, GREY, "键盘")
        ActionKind.KEYBOARD_RETURN -> Look(Shape.HEXAGON, INDIGO, "返回")
        ActionKind.VOICE -> Look(Shape.CIRCLE, RED, "语音")
        ActionKind.BACKSPACE -> Look(Shape.DIAMOND, BROWN, "删除")
        ActionKind.COLLAPSE -> Look(Shape.TRIANGLE, GREY, "收起")
        ActionKind.CLIPBOARD -> Look(Shape.ROUNDED, TEAL, "剪贴")
        ActionKind.EMOJI -> Look(Shape.CIRCLE, ORANGE, "表情")
        ActionKind.TRANSLATE -> Look(Shape.HEXAGON, BLUE, "翻译")
        ActionKind.EDIT -> Look(Shape.DIAMOND, GREEN, "编辑")
        ActionKind.SETTINGS -> Look(Shape.CIRCLE, GREY, "设置")
        ActionKind.MORE -> Look(Shape.PILL, BROWN, "更多")
        ActionKind.ASSISTANT -> Look(Shape.HEXAGON, PURPLE, "AI")
        ActionKind.PHOTO -> Look(Shape.ROUNDED, PINK, "拍照")
        ActionKind.PHRASE -> Look(Shape.PILL, TEAL, "常用")
        ActionKind.THEME -> Look(Shape.CIRCLE, PINK, "皮肤")
        ActionKind.HEIGHT -> Look(Shape.DIAMOND, INDIGO, "高度")
        ActionKind.ONE_HAND -> Look(Shape.PILL, ORANGE, "单手")
        ActionKind.ENCODING -> Look(Shape.ROUNDED, PURPLE, "编码")
        ActionKind.ADD -> Look(Shape.CIRCLE, GREEN, "添加")
        ActionKind.SEARCH -> Look(Shape.CIRCLE, BLUE, "搜索")
        ActionKind.CLOSE -> Look(Shape.ROUNDED, RED, "关闭")
        ActionKind.BACK -> Look(Shape.PILL, INDIGO, "后退")
        ActionKind.IME_PICKER -> Look(Shape.HEXAGON, TEAL, "切换")
        ActionKind.CHECK -> Look(Shape.ROUNDED, GREEN, "已选")
        ActionKind.SWAP -> Look(Shape.HEXAGON, ORANGE, "互换")
        ActionKind.GALLERY -> Look(Shape.ROUNDED, BLUE, "相册")
    }

    /**
     * Copies of the caller's stroke and fill, saved before they are changed and copied back
     * afterwards; every call uses the same two.
     */
    private val keptStroke = Paint()
    private val keptFill = Paint()

    /**
     * Every icon is a placeholder: one solid shape in the kind's colour with the kind's word on it,
     * outlined in [stroke]'s colour, which carries the caller's state (accent, dim, disabled); its
     * alpha also fades the shape. A colour of 0 means the caller gave none. The word is left out
     * where it would be smaller than 6.5dp (the small arrows inside labelled buttons). [stroke] and
     * [fill] are handed back as they came; [path] is scratch.
     */
    fun draw(canvas: Canvas, kind: ActionKind, cx: Float, cy: Float, size: Float, stroke: Paint, fill: Paint, path: Path) {
        val look = look(kind)
        val state = stroke.color
        // The stroke's alpha also fades the fill and the word, so a dimmed state fades the whole
        // icon; with no stroke colour the icon is opaque.
        val alpha = if (state == 0) 255 else Color.alpha(state)
        // Shapes reach 0.48 of size from the centre; for example, size 50 gives half 24.
        val half = size * 0.48f
        path.reset()
        when (look.shape) {
            Shape.CIRCLE -> path.addCircle(cx, cy, half, Path.Direction.CW)
            Shape.ROUNDED -> path.addRoundRect(cx - half, cy - half, cx + half, cy + half, half * 0.4f, half * 0.4f, Path.Direction.CW)
            Shape.PILL -> path.addRoundRect(cx - half, cy - half * 0.7f, cx + half, cy + half * 0.7f, half * 0.7f, half * 0.7f, Path.Direction.CW)
            // 0.87 is about √3/2, so all six points lie at distance half from the centre, with a
            // flat top and bottom edge.
            Shape.HEXAGON -> {
                path.moveTo(cx - half, cy)
                path.lineTo(cx - half * 0.5f, cy - half * 0.87f)
                path.lineTo(cx + half * 0.5f, cy - half * 0.87f)
                path.lineTo(cx + half, cy)
                path.lineTo(cx + half * 0.5f, cy + half * 0.87f)
                path.lineTo(cx - half * 0.5f, cy + half * 0.87f)
                path.close()
            }
            Shape.DIAMOND -> {
                path.moveTo(cx, cy - half)
                path.lineTo(cx + half, cy)
                path.lineTo(cx, cy + half)
                path.lineTo(cx - half, cy)
                path.close()
            }
            // The tip (0.95) reaches lower than the top edge (0.8), so the triangle points down
            // and the word is drawn higher for this shape.
            Shape.TRIANGLE -> {
                path.moveTo(cx - half, cy - half * 0.8f)
                path.lineTo(cx + half, cy - half * 0.8f)
                path.lineTo(cx, cy + half * 0.95f)
                path.close()
            }
        }
        // Saved before the fill's style, colour, alpha, typeface, alignment and size change below.
        keptFill.set(fill)
        fill.style = Paint.Style.FILL
        fill.color = look.color
        fill.alpha = alpha
        canvas.drawPath(path, fill)
        // The stroke width is set to 9% of size, and the stroke is restored right after the
        // outline is drawn.
        if (state != 0) {
            keptStroke.set(stroke)
            stroke.style = Paint.Style.STROKE
            stroke.strokeWidth = size * 0.09f
            canvas.drawPath(path, stroke)
            stroke.set(keptStroke)
        }
        fill.typeface = Typeface.DEFAULT_BOLD
        fill.textAlign = Paint.Align.CENTER
        // Measuring the word at textSize = size lets the next line scale its width proportionally.
        fill.textSize = size
        // For example, with size 60, CIRCLE room 0.78 and a word measuring 120 px: 60·60·0.78/120
        // = 23.4, which is under the cap of 25.2, so the word spans 0.78·60 = 46.8 px.
        val fit = minOf(size * 0.42f, size * size * look.shape.room / fill.measureText(look.word))
        // Converts the 6.5 dp limit to pixels with the system display density; at density 2.5 the
        // limit is 16.25 px.
        if (fit >= 6.5f * Resources.getSystem().displayMetrics.density) {
            fill.textSize = fit
            fill.color = Color.WHITE
            fill.alpha = alpha
            val middle = if (look.shape == Shape.TRIANGLE) cy - half * 0.35f else cy
            // ascent is negative, so subtracting half of ascent+descent sets the baseline that
            // centres the glyphs on middle.
            canvas.drawText(look.word, cx, middle - (fill.ascent() + fill.descent()) / 2f, fill)
        }
        fill.set(keptFill)
    }
}
