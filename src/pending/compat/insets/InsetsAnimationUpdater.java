/*
 * Drives one fallback insets animation frame by frame from a ValueAnimator. On each update it
 * stores the fraction in the animation record and blends every type in typeMask between the two
 * insets states. Types outside the mask are copied from startInsets. The blended state is then
 * dispatched down the view tree.
 */
package compat.insets;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;

import graphics.EdgeInsets;

public final class InsetsAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final InsetsAnimation animation;
    public final WindowInsetsState startInsets;
    public final WindowInsetsState endInsets;
    public final int typeMask;
    public final View view;

    public InsetsAnimationUpdater(InsetsAnimation insetsAnimation, WindowInsetsState windowInsetsState, WindowInsetsState windowInsetsState2, int i, View view) {
        this.animation = insetsAnimation;
        this.startInsets = windowInsetsState;
        this.endInsets = windowInsetsState2;
        this.typeMask = i;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        InsetsAnimation insetsAnimation = this.animation;
        // The raw animator fraction is stored in the record, which then supplies the interpolated
        // fraction used for blending.
        insetsAnimation.state.setFraction(animatedFraction);
        float interpolatedFraction = insetsAnimation.state.getInterpolatedFraction();
        PathInterpolator overshootInterpolator = ViewInsetsHelper.overshootInterpolator;
        WindowInsetsState insetsState = this.startInsets;
        // The builder is chosen by API level and seeded with startInsets, so any type not
        // overwritten below keeps its start value.
        InsetsBuilder builder = Build.VERSION.SDK_INT >= 30 ? new Api30Builder(insetsState) : Build.VERSION.SDK_INT >= 29 ? new Api29Builder(insetsState) : new BaseBuilder(insetsState);
        // The loop visits each single-bit type from 1 to 256, nine types in all.
        for (int i = 1; i <= 256; i <<= 1) {
            if ((this.typeMask & i) == 0) {
                builder.setInsets(i, insetsState.impl.getInsets(i));
            } else {
                EdgeInsets insets = insetsState.impl.getInsets(i);
                EdgeInsets otherInsets = this.endInsets.impl.getInsets(i);
                int left = insets.left;
                int otherLeft = otherInsets.left;
                float remaining = 1.0f - interpolatedFraction;
                // Each side moves from the endInsets value at fraction 0 to the startInsets value
                // at fraction 1. For example, a start left of 100, an end left of 0 and an
                // interpolated fraction of 0.25 give a delta of (int)(100 × 0.75 + 0.5) = 75, so
                // the new left is 25.
                int leftDelta = (int) (((left - otherLeft) * remaining) + 0.5d);
                int top = insets.top;
                int topDelta = (int) (((top - otherInsets.top) * remaining) + 0.5d);
                int right = insets.right;
                int otherRight = otherInsets.right;
                int rightDelta = (int) (((right - otherRight) * remaining) + 0.5d);
                int bottom = insets.bottom;
                int otherBottom = otherInsets.bottom;
                int bottomDelta = (int) (((bottom - otherBottom) * remaining) + 0.5d);
                // A result below zero is clamped to 0, which can happen when an interpolated
                // fraction past 1 pushes a side beyond its target.
                int newLeft = Math.max(0, left - leftDelta);
                int newTop = Math.max(0, top - topDelta);
                int newRight = Math.max(0, right - rightDelta);
                int newBottom = Math.max(0, bottom - bottomDelta);
                // Only create new insets when a side actually moved
                if (newLeft != left || newTop != top || newRight != right || newBottom != bottom) {
                    insets = EdgeInsets.of(newLeft, newTop, newRight, newBottom);
                }
                builder.setInsets(i, insets);
            }
        }
        WindowInsetsState animatedInsets = builder.build();
        Collections.singletonList(this.animation);
        // The blended insets go to the view and its subtree through dispatchInsetsValue, which
        // runs each dispatcher's controller on them.
        ViewInsetsHelper.dispatchInsetsValue(this.view, animatedInsets);
    }
}
