/*
 * Draws a row of small rounded dots that stretch vertically by a 0–1 level, moving as a wave while
 * active. onDraw eases the shown level toward the target by frame time and reposts itself until
 * both settle. Setting level requests a frame only when no loop is running. Toggling active,
 * detaching or a visibility change resets the frame clock.
 */
package ai.panel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.AnimationUtils
import app.compose.ui.areAnimatorsEnabled
import ime.bar.KeyboardTheme
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sin

class LoadingDotsView(context: Context) : View(context) {
    @Volatile
    var active = false
        set(value) {
            if (field == value) return
            field = value
            // The system animator setting is read again on each toggle; when it is off, the level
            // snaps to the target instead of easing.
            animationEnabled = areAnimatorsEnabled(context)
            waveLevel = 0f
            displayedWaveLevel = 0f
            lastAnimationFrameMs = 0L
            invalidate()
        }

    var level: Float
        get() = waveLevel
        set(value) {
            waveLevel = value.coerceIn(0f, 1f)
            // A running loop picks up the new value on its next frame, so only an idle view needs
            // a redraw request.
            if (active && !animating) {
                postInvalidateOnAnimation()
            }
        }

    @Volatile
    private var waveLevel = 0f

    @Volatile
    private var animating = false

    private var displayedWaveLevel = 0f

    private var wavePhase = 0f

    private var lastAnimationFrameMs = 0L

    private val density = resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var idleColor = KeyboardTheme.LIGHT.keyTextSecondary

    var activeColor = KeyboardTheme.LIGHT.keyFillAccent

    private var animationEnabled = true
    init {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animating = false
        lastAnimationFrameMs = 0L
    }

    override fun onDraw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        if (width <= 0f || height <= 0f) return

        val active = active
        val animateWave = active && animationEnabled
        val target = if (active) level else 0f
        if (animateWave) {
            val now = AnimationUtils.currentAnimationTimeMillis()
            // The first frame after a reset assumes 16 ms, and later gaps are clamped to 1–100 ms
            // so a stall cannot jump the wave.
            val elapsed = if (lastAnimationFrameMs == 0L) {
                16f
            } else {
                (now - lastAnimationFrameMs).coerceIn(1L, 100L).toFloat()
            }
            lastAnimationFrameMs = now
            // Rises toward the target faster than it falls back.
            val tau = if (target > displayedWaveLevel) 70f else 220f
            // Exponential smoothing: a 16 ms rising frame closes 1 − e^(−16/70) ≈ 0.20 of the
            // remaining gap.
            val follow = 1f - exp(-elapsed / tau)
            displayedWaveLevel += (target - displayedWaveLevel) * follow
            wavePhase = (wavePhase + elapsed * 0.006911504f) % TWO_PI
        } else {
            displayedWaveLevel = target
        }

        val radius = 1.3f * density
        val spacing = 6f * density
        // Inactive dots span at most 152 dp. At density 2, a 304 px width gives (304 − 5.2) / 12 →
        // 24, plus 1, so 25 dots.
        val availableWidth = if (active) width else minOf(width, 152f * density)
        val count = max(1, ((availableWidth - radius * 2f) / spacing).toInt() + 1)
        val drawnWidth = spacing * (count - 1)
        val centerX = width / 2f
        val startX = centerX - drawnWidth / 2f
        val centerY = height / 2f

        // The largest stretch is half the height less 1 dp, capped at 22 dp, minus the radius, and
        // never negative.
        val maxDy = max(minOf(centerY - 1f * density, 22f * density) - radius, 0f)
        paint.color = if (active) activeColor else idleColor
        val centerSigma = 0.24f
        for (index in 0 until count) {
            val cx = startX + index * spacing
            val fraction = if (count == 1) 0.5f else index / (count - 1f)
            val pos = (fraction - 0.5f) / centerSigma
            // The Gaussian envelope keeps the middle dots tallest and flattens the ends.
            val envelope = exp(-(pos * pos))
            // Each dot's wave factor stays between 0.45 and 1, and its index offsets it so the
            // ripple travels along the row.
            val wave = 0.45f + 0.55f * (0.5f + 0.5f * sin(index * 0.6f + wavePhase))
            val dy = displayedWaveLevel * maxDy * envelope * wave
            canvas.drawRoundRect(
                cx - radius,
                centerY - radius - dy,
                cx + radius,
                centerY + radius + dy,
                radius,
                radius,
                paint
            )
        }
        // The loop continues while the displayed or target level is above a small threshold;
        // otherwise no further frame is posted.
        animating = animateWave && (displayedWaveLevel > 0.004f || target > 0.004f)
        if (animating) postInvalidateOnAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val preferredWidth = suggestedMinimumWidth
        setMeasuredDimension(
            getDefaultSize(preferredWidth, widthMeasureSpec),
            resolveSize((48f * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        animating = false
        // Clearing the clock makes the next draw restart timing at 16 ms rather than measure the
        // hidden gap.
        lastAnimationFrameMs = 0L
        if (isVisible) {
            animationEnabled = areAnimatorsEnabled(context)
            invalidate()
        }
    }

    private companion object {
        private const val TWO_PI = (Math.PI * 2.0).toFloat()
    }
}
