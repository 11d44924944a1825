/*
 * Singleton JNI binding with one native execute call, which takes an integer operation selector
 * plus paths, flags and options and returns a String array.
 */
package cn.alsano.ime.engine;

public final class NativeModelFileBridge {
    public static final NativeModelFileBridge INSTANCE = new NativeModelFileBridge();

    static {
        System.loadLibrary("ime_jni");
    }

    private NativeModelFileBridge() {
    }

    public final native String[] execute(int operation, String input, String output, String flags, String pack, boolean overwrite,
            boolean incremental, String password, boolean includeWords);
}
