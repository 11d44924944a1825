package ime.session2;

public final class FlaggedHolder {
    public final Object data;
    public boolean flag;

    /**
     * Stores a fresh ArrayDeque and leaves flag false.
     */
    public FlaggedHolder() {
        this.data = new kotlin.collections.ArrayDeque<Object>();
    }

    public FlaggedHolder(boolean flag, String data) {
        this.flag = flag;
        this.data = data;
    }
}
