package ime.session2;

public final class FlaggedHolder {
    public final Object data;
    public boolean flag;

    /**
     * Stores a fresh D2.k_2 and leaves flag false.
     */
    public FlaggedHolder() {
        this.data = new D2.k_2();
    }

    public FlaggedHolder(boolean flag, String data) {
        this.flag = flag;
        this.data = data;
    }
}
