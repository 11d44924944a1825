package ime.bar;

public final class KeyAnimState {
    public final float baseValue;
    public float currentValue;
    public boolean pressed;
    public boolean held;
    public int pointerId;
    public KeyLayout item;
    public float targetValue;
    public final boolean animated;
    public boolean longPressed;
    public boolean cancelled;
    public float progress;
    public boolean handled;

    /**
     * Starts idle: current and target equal baseValue, with no press, hold, long press or cancel,
     * pointerId -1 and progress 0.
     */
    public KeyAnimState(KeyLayout item, float baseValue, boolean animated) {
        this.item = item;
        this.baseValue = baseValue;
        this.currentValue = baseValue;
        this.animated = animated;
        pressed = false;
        held = false;
        pointerId = -1;
        targetValue = baseValue;
        longPressed = false;
        cancelled = false;
        progress = 0.0f;
        handled = false;
    }
}
