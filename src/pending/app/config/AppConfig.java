package app.config;

public abstract class AppConfig {
    /**
     * Set once in the static block, after ColorValues has been initialized.
     */
    public static final long baseValue;

    static {
        // Reads a field of ColorValues so that its class is initialized first.
        int count = ColorValues.count;
        baseValue = ColorValues.base;
    }
}
