/*
 * Bridges platform window-insets animations to an InsetsDispatcher. Each platform animation maps
 * to one InsetsAnimation record, kept in animationMap from the first callback until onEnd.
 * onPrepare and onStart toggle the dispatcher's flags. onProgress copies each running animation's
 * fraction into its record and runs the dispatcher's controller on the current insets. onEnd
 * reports the record and then forgets it.
 */
package compat.insets;

import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import graphics.EdgeInsets;
import layout.InsetsController;
import layout.InsetsDispatcher;
import platform.BoundsCompat;

/**
 * A WindowInsetsAnimation.Callback which dispatches insets
 */
public final class InsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    public final InsetsDispatcher dispatcher;
    /**
     * Keys are platform animations and values are their InsetsAnimation records; in this class
     * entries are removed only in onEnd.
     */
    public final HashMap animationMap = new HashMap<>();
    /**
     * Reused list of records for the current progress frame. It is created lazily at the size of
     * the first running list and cleared on later frames.
     */
    public ArrayList runningAnimations;

    public InsetsAnimationCallback(InsetsDispatcher dispatcher) {
        super(dispatcher.dispatchMode);
        this.dispatcher = dispatcher;
    }

    /**
     * Creates a record on the first lookup. On API 30 and above its state wraps the platform
     * animation; below that the record keeps the state set by its constructor.
     */
    public final InsetsAnimation getAnimationState(WindowInsetsAnimation animation) {
        InsetsAnimation insetsAnimation = (InsetsAnimation) animationMap.get(animation);
        if (insetsAnimation == null) {
            insetsAnimation = new InsetsAnimation(0, null, 0L);
            if (Build.VERSION.SDK_INT >= 30) {
                insetsAnimation.state = new AnimationApi30(animation);
            }
            animationMap.put(animation, insetsAnimation);
        }
        return insetsAnimation;
    }

    @Override
    public final void onEnd(WindowInsetsAnimation animation) {
        // The dispatcher is told before removal, so getAnimationState still finds the existing
        // record instead of creating a fresh one.
        dispatcher.onEnd(getAnimationState(animation));
        animationMap.remove(animation);
    }

    @Override
    public final WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
        InsetsDispatcher dispatcher = this.dispatcher;
        // Called only to register the animation; the returned record is not used here.
        getAnimationState(animation);
        EdgeInsets lowerBound = EdgeInsets.fromPlatform(bounds.getLowerBound());
        EdgeInsets upperBound = EdgeInsets.fromPlatform(bounds.getUpperBound());
        // onStart clears the animating flag that onPrepare set. The returned bounds are rebuilt
        // from the platform lower and upper bounds via EdgeInsets and BoundsCompat.
        dispatcher.animating = false;
        BoundsCompat.prepare();
        return BoundsCompat.createBounds(lowerBound.toPlatform(), upperBound.toPlatform());
    }

    @Override
    public final void onPrepare(WindowInsetsAnimation animation) {
        InsetsDispatcher dispatcher = this.dispatcher;
        getAnimationState(animation);
        // onPrepare sets both animating and pending; onStart later clears only animating, so
        // pending stays set.
        dispatcher.animating = true;
        dispatcher.pending = true;
    }

    @Override
    public final WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        if (this.runningAnimations == null) {
            this.runningAnimations = new ArrayList<>(runningAnimations.size());
            Collections.unmodifiableList(this.runningAnimations);
        } else {
            this.runningAnimations.clear();
        }
        // The loop walks the platform list backwards, so records are collected in reverse order.
        // Each record's fraction is refreshed before it is added.
        for (int i = runningAnimations.size() - 1; i >= 0; i--) {
            WindowInsetsAnimation runningAnim = runningAnimations.get(i);
            InsetsAnimation state = getAnimationState(runningAnim);
            float fraction = runningAnim.getFraction();
            state.state.setFraction(fraction);
            this.runningAnimations.add(state);
        }
        WindowInsetsState insetsState = WindowInsetsState.from(null, insets);
        InsetsController controller = dispatcher.controller;
        InsetsController.apply(controller, insetsState);

        // When the controller reports the insets consumed, the CONSUMED constant is returned
        // instead of the converted insets.
        return (controller.consumed ? WindowInsetsState.CONSUMED : insetsState).toWindowInsets();
    }

}
