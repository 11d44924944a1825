package ime.bar;

public final class KeyAnimState {
    public final float baseValue;
    public float currentValue;
    public boolean held;
    /** Index of the candidate selected in the long-press popup; -1 while no popup is open. */
    public int previewIndex;
    public KeyLayout item;
    /** Finger x when the popup opened; the selection follows only after the finger moves away. */
    public float previewAnchorX;
    public final boolean animated;
    /** Set once the finger moved far enough from previewAnchorX to change the selection. */
    public boolean moved;
    public boolean cancelled;
    public float progress;
    public boolean handled;
    /** The finger left every key; releasing then sends nothing. */
    public boolean offKey;

    /**
     * Starts idle: current value and popup anchor equal baseValue, with no hold, move, cancel or
     * handling, previewIndex -1 and progress 0.
     */
    public KeyAnimState(KeyLayout item, float baseValue, boolean animated) {
        this.item = item;
        this.baseValue = baseValue;
        this.currentValue = baseValue;
        this.animated = animated;
        held = false;
        previewIndex = -1;
        previewAnchorX = baseValue;
        moved = false;
        cancelled = false;
        progress = 0.0f;
        handled = false;
        offKey = false;
    }
}
