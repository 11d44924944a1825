package compat.insets;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;
import java.util.Objects;

import animation.InsetsBounds;
import graphics.EdgeInsets;
import layout.InsetsDispatcher;
import tasks.LongPressTask;

/**
 * Turns platform inset changes into animations on platforms without native inset animations.
 * stateInsets holds the last seen insets and is the starting point of the next animation.
 */
public final class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
    public final InsetsDispatcher dispatcher;
    public WindowInsetsState stateInsets;

    public InsetsApplyListener(View rootView, InsetsDispatcher insetsDispatcher) {
        this.dispatcher = insetsDispatcher;
        Field cachedField = InsetsReflection.cachedField;
        WindowInsetsState insets = RootInsetsReader.get(rootView);
        if (insets != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Rebuilt through the SDK-specific builder. Left null when the root insets can't be
            // read, and then filled in later by onApplyWindowInsets.
            insets = (sdkInt >= 30 ? new Api30Builder(insets) : sdkInt >= 29 ? new Api29Builder(insets) : new BaseBuilder(insets)).build();
        }
        stateInsets = insets;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view1, WindowInsets insets) {
        // A view that hasn't been laid out yet has nothing to animate from, so the insets are only
        // recorded and applied.
        if (!view1.isLaidOut()) {
            // Remember the insets so the next pass has a previous frame
            stateInsets = WindowInsetsState.from(view1, insets);
            return ViewInsetsHelper.applyInsetsToView(view1, insets);
        }

        WindowInsetsState newInsets = WindowInsetsState.from(view1, insets);
        if (stateInsets == null) {
            Field cachedField = InsetsReflection.cachedField;
            stateInsets = RootInsetsReader.get(view1);
        }

        if (stateInsets == null) {
            // Without a previous state, just store the insets and dispatch them without animation
            stateInsets = newInsets;
            return ViewInsetsHelper.applyInsetsToView(view1, insets);
        }

        // The same insets were already handed to this dispatcher
        InsetsDispatcher existingCallback = ViewInsetsHelper.getDispatcher(view1);
        if (existingCallback != null && Objects.equals(existingCallback.lastInsets, insets)) {
            return ViewInsetsHelper.applyInsetsToView(view1, insets);
        }

        // Work out which (if any) values have changed and hence should be animated
        int mask = 0;
        // Builds a bit mask of every type whose insets differ from the stored state. Only these
        // types get animated.
        for (int i = 1; i <= 256; i <<= 1) {
            if (!newInsets.impl.getInsets(i).equals(stateInsets.impl.getInsets(i))) {
                mask |= i;
            }
        }

        // If nothing has changed, just return what we received
        if (mask == 0) {
            return ViewInsetsHelper.applyInsetsToView(view1, insets);
        }

        // Captured before stateInsets is overwritten at the end of this method, because the
        // animation runs from this value.
        WindowInsetsState prevValue = stateInsets;

        // Create new Animation instance; type 8 growing at the bottom overshoots
        Interpolator interpolator = (mask & 8) != 0
                ? newInsets.impl.getInsets(8).bottom >
                prevValue.impl.getInsets(8).bottom
                ? ViewInsetsHelper.overshootInterpolator : ViewInsetsHelper.fastOutSlowInInterpolator
                : ViewInsetsHelper.decelerateInterpolator;
        // Every fallback animation lasts 160 ms.
        InsetsAnimation insetsAnimation = new InsetsAnimation(mask, interpolator, 160L);
        insetsAnimation.state.setFraction(0f);

        ValueAnimator animator = ValueAnimator.ofFloat((float) 0, (float) 1).setDuration(insetsAnimation.state.getDuration());

        // getInsets with the whole mask gives the combined insets of all changing types.
        EdgeInsets startUpperBounds = newInsets.impl.getInsets(mask);
        EdgeInsets startLowerBounds = prevValue.impl.getInsets(mask);

        // Per side, the lower bound is the smaller and the upper bound the larger of the previous
        // and new insets. For a previous bottom of 0 and a new bottom of 800, the bounds are 0 and
        // 800.
        EdgeInsets startInsetsLowerBounds = EdgeInsets.of(Math.min(startLowerBounds.left, startUpperBounds.left),
                Math.min(startLowerBounds.top, startUpperBounds.top),
                Math.min(startLowerBounds.right, startUpperBounds.right),
                Math.min(startLowerBounds.bottom, startUpperBounds.bottom));

        EdgeInsets startInsetsUpperBounds = EdgeInsets.of(Math.max(startLowerBounds.left, startUpperBounds.left),
                Math.max(startLowerBounds.top, startUpperBounds.top),
                Math.max(startLowerBounds.right, startUpperBounds.right),
                Math.max(startLowerBounds.bottom, startUpperBounds.bottom));
        InsetsBounds bounds = new InsetsBounds(startInsetsLowerBounds, startInsetsUpperBounds);
        // Record the new insets on the hierarchy and flag it as animating
        ViewInsetsHelper.dispatchInsets(view1, insets, false);

        animator.addUpdateListener(new InsetsAnimationUpdater(insetsAnimation, newInsets, prevValue, mask, view1));

        animator.addListener(new AnimationEndListener(view1, insetsAnimation));

        // The animator isn't started here. The pre-draw listener passes LongPressTask to the next
        // draw of the view.
        LongPressTask animationListener = new LongPressTask(view1, insetsAnimation, bounds, animator);
        // Hand the animation start to a pre-draw listener
        PreDrawAttachListener preDrawListener = new PreDrawAttachListener(view1, animationListener);
        view1.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        view1.addOnAttachStateChangeListener(preDrawListener);
        // Remember the insets so the next pass has a previous frame
        stateInsets = newInsets;

        // The new insets are still applied at once, with no waiting for the animation to finish.
        return ViewInsetsHelper.applyInsetsToView(view1, insets);
    }
}
