/*
 * Static helpers that walk a view tree and reach the InsetsDispatchers stored in view tags through
 * InsetsApplyListener. The animation-end, blended-insets and clear-animating walks act on a view's
 * dispatcher first and stop descending below any dispatcher whose dispatchMode is 0.
 * dispatchInsets always recurses into children and instead uses mode 0 to decide whether lower
 * dispatchers get flagged. The class also holds the shared interpolators that InsetsApplyListener
 * uses to pick an animation curve.
 */
package compat.insets;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import interpolator.LookupInterpolator;
import layout.InsetsController;
import layout.InsetsDispatcher;

public final class ViewInsetsHelper extends InsetsAnimationBase {

    /**
     * Curve used when type 8's bottom inset grows. Its first control point has y 1.1, so the value
     * briefly passes the target before settling at 1.
     */
    public static final PathInterpolator overshootInterpolator = new PathInterpolator(0f, 1.1f, 0f, 1f);
    /**
     * Curve used when type 8 changes without its bottom inset growing.
     */
    public static final LookupInterpolator fastOutSlowInInterpolator = new LookupInterpolator(LookupInterpolator.VALUES);
    /**
     * Curve used for changes that do not involve type 8.
     */
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public ViewInsetsHelper(Interpolator interpolator, long duration) {
        super(interpolator, duration);
    }

    /**
     * Reports the end of an animation to every dispatcher reached, notifying each dispatcher
     * before its children.
     */
    public static void dispatchAnimation(View view, InsetsAnimation insetsAnimation) {
        InsetsDispatcher dispatcher = getDispatcher(view);

        if (dispatcher != null) {
            dispatcher.onEnd(insetsAnimation);
            if (dispatcher.dispatchMode == 0)
                return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                dispatchAnimation(vg.getChildAt(i), insetsAnimation);
            }
        }
    }


    /**
     * Stores the insets on every dispatcher in the subtree; callers pass false at the root so the
     * first dispatcher reached is flagged.
     */
    public static void dispatchInsets(View view, WindowInsets insets, boolean animating) {
        InsetsDispatcher dispatcher = getDispatcher(view);

        if (dispatcher != null) {
            // Record the latest insets
            dispatcher.lastInsets = insets;

            // The first dispatcher on the path is flagged; below a dispatcher in mode 0
            // the children are treated as already flagged
            if (!animating) {
                dispatcher.animating = true;
                dispatcher.pending = true;
                // With dispatchMode 0, children receive animating as true, so dispatchers below
                // only record lastInsets. With any other mode the flag stays false, and the next
                // dispatcher down is flagged as well.
                animating = dispatcher.dispatchMode == 0;

            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                dispatchInsets(vg.getChildAt(i), insets, animating);
            }
        }
    }

    /**
     * Each dispatcher's controller applies the state. If the controller consumes it, the subtree
     * receives CONSUMED instead, although mode 0 returns before descending.
     */
    public static void dispatchInsetsValue(View view, WindowInsetsState windowInsetsState) {
        InsetsDispatcher dispatcher = getDispatcher(view);
        if (dispatcher != null) {
            final InsetsController controller = dispatcher.controller;
            InsetsController.apply(controller, windowInsetsState);
            windowInsetsState = controller.consumed ? WindowInsetsState.CONSUMED : windowInsetsState;
            if (dispatcher.dispatchMode == 0) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchInsetsValue(viewGroup.getChildAt(i), windowInsetsState);
            }
        }
    }

    /**
     * Clears only animating; pending stays as dispatchInsets or onPrepare left it.
     */
    public static void clearAnimating(View rootView) {
        InsetsDispatcher dispatcher = getDispatcher(rootView);
        if (dispatcher != null) {
            dispatcher.animating = false;
            if (dispatcher.dispatchMode == 0) {
                return;
            }
        }
        if (rootView instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearAnimating(viewGroup.getChildAt(i));
            }
        }
    }

    public static WindowInsets applyInsetsToView(View view, WindowInsets insets) {
        // A set tag suppresses applying the insets to the view
        if (view.getTag(2131165255) == null) {
            return view.onApplyWindowInsets(insets);
        } else {
            return insets;
        }
    }

    /**
     * A view has a dispatcher only when its tag slot holds an InsetsApplyListener; any other
     * value, or no value, yields null.
     */
    public static InsetsDispatcher getDispatcher(View view) {
        Object listener = view.getTag(2131165263);
        return (listener instanceof InsetsApplyListener)
                ? ((InsetsApplyListener) listener).dispatcher
                : null;
    }

}
