/*
 * Builds the animation used when the panel switches between ActionKind states. Both slides go the
 * same way, chosen by comparing the ordinals of the old and new state. When switching is turned
 * off, the content changes with no animation.
 */
package app.ime.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

internal class ContentTransformFactory(
    private val distance: Int,
    private val shouldAnimateContentSwitch: Boolean
) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        val panelSwitchMotion = p1 as AnimatedContentTransitionScope<ActionKind>
        return if (shouldAnimateContentSwitch) {
            // Equal ordinals count as forward, so re-entering the same kind slides like a forward
            // step.
            val forward = panelSwitchMotion.targetState.ordinal >= panelSwitchMotion.initialState.ordinal
            val direction = if (forward) 1 else -1
            val enterX = distance * direction
            val exitX = distance * direction
            // With ValueFunction kind 0 the entering content starts at round(width * 0.08) *
            // enterX. For width 1000 and distance 1 going forward, it starts 80 px to the right;
            // going back, it starts 80 px to the left.
            slideInHorizontally(
                animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
                initialOffsetX = ValueFunction(enterX, kind = 0) as (Int) -> Int
            ) + fadeIn(animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing)) togetherWith
                // Kind 1 moves the old content to round(width * -0.04) * exitX. For width 1000 and
                // distance 1 going forward, that is -40, so it drifts a little the other way over
                // a shorter 160 ms.
                slideOutHorizontally(
                    animationSpec = tween(durationMillis = 160),
                    targetOffsetX = ValueFunction(exitX, kind = 1) as (Int) -> Int
                ) + fadeOut(animationSpec = tween(durationMillis = 160))
        } else {
            ContentTransform(
                targetContentEnter = EnterTransition.None,
                initialContentExit = ExitTransition.None
            )
        }
    }
}
