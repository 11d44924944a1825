/*
 * Paints a vector image through an ExecuteRequestBlock drawer and adds alpha, an optional brush
 * and right-to-left mirroring. Intrinsic size, the mirroring switch and a frame index live in
 * state holders made by the constructor. applyAlpha and applyColorFilter store values that onDraw
 * passes on each draw.
 */
package app.ezn;

import drawing.CanvasContext;
import drawscope.DrawParams;
import geometry.Size;
import graphics.Brush;
import layout.NodeDrawScope;
import runtime.ClickListener_Index;
import runtime.ComposeUpdater;
import runtime.EqualityPolicy;
import runtime.SessionState;
import support.IndexedCallback;
import transform.PublicKeyParams;
import app.ui.unit.LayoutDirection;

public final class VectorPainter extends painter.BasePainter {
    public final ExecuteRequestBlock drawer;
    public final ClickListener_Index colorState;
    public final ClickListener_Index flipForRtl;
    public final SessionState frameIndexState;
    public float alpha;
    public Brush brush;
    public int lastFrame;

    /**
     * Starts with Size(0L), mirroring off, alpha 1 and lastFrame -1, so no frame counts as drawn
     * yet; the drawer's invalidation callback is an IndexedCallback bound to this painter.
     */
    public VectorPainter(GhostBuffer vector) {
        EqualityPolicy policy = EqualityPolicy.DEFAULT;
        colorState = ComposeUpdater.mutableState(new Size(0L), policy);
        flipForRtl = ComposeUpdater.mutableState(Boolean.FALSE, policy);
        ExecuteRequestBlock drawer = new ExecuteRequestBlock(vector);
        drawer.onInvalidate = new IndexedCallback(19, this);
        this.drawer = drawer;
        frameIndexState = ComposeUpdater.mutableIntState(0);
        alpha = 1.0f;
        lastFrame = -1;
    }

    @Override
    public final void applyAlpha(float f) {
        alpha = f;
    }

    @Override
    public final void applyColorFilter(Brush brush) {
        this.brush = brush;
    }

    @Override
    public final long getIntrinsicSize() {
        // colorState holds a Size, and its packed value is reported as the intrinsic size.
        return ((Size) colorState.getValue()).packedValue;
    }

    @Override
    public final void onDraw(NodeDrawScope scope) {
        Brush currentBrush = this.brush;
        ExecuteRequestBlock drawer = this.drawer;
        // A brush set through applyColorFilter takes precedence; with none set, the drawer's own
        // brushState value is used.
        if (currentBrush == null) {
            currentBrush = (Brush) drawer.brushState.getValue();
        }
        if (((Boolean) flipForRtl.getValue()).booleanValue() && scope.getLayoutDirection() == LayoutDirection.Rtl) {
            // Mirror horizontally around the center for right-to-left layouts
            DrawParams params = scope.drawParams;
            long center = params.getCenter();
            CanvasContext context = params.context;
            long previousSize = context.getSize();
            context.getCanvas().save();
            // The finally block restores the canvas and its size even if drawing throws, so the
            // mirror transform never carries into later draws.
            try {
                ((PublicKeyParams) context.transform).scale(-1.0f, 1.0f, center);
                drawer.draw(scope, alpha, currentBrush);
            } finally {
                context.getCanvas().restore();
                context.setSize(previousSize);
            }
        } else {
            drawer.draw(scope, alpha, currentBrush);
        }
        // Records the frame index read at draw time.
        lastFrame = frameIndexState.getIntValue();
    }
}
