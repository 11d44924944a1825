package app.offline;

public final class LocalAiException extends IllegalStateException {

    public final BlockReason error;

    public LocalAiException(BlockReason blockReason) {
        // The message is the reason's label.
        super(blockReason.getLabel());
        this.error = blockReason;
    }
}
