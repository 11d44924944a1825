package app.offline;

public final class LocalAiException extends IllegalStateException {

    public final BlockReason error;

    public LocalAiException(BlockReason blockReason) {
        // The message is the reason's label; the cast throws if the label is not a String.
        super((String) blockReason.label);
        this.error = blockReason;
    }
}
