/*
 * Singleton JNI binding whose methods pass long handles back and forth: open and fromEngine return
 * one, retain and free take one, the attach methods pair it with an engine handle, and compose
 * returns a String for the pinyin it is given.
 */
package cn.alsano.ime.engine;

public final class NativeChineseInputBridge {
    public static final NativeChineseInputBridge INSTANCE = new NativeChineseInputBridge();

    static {
        System.loadLibrary("ime_jni");
    }

    private NativeChineseInputBridge() {
    }

    public final native long fromEngine(long handle);

    public final native long open(String language, String couplesPath, byte[] couplesBytes, byte[] couplesZip);

    public final native long retain(long handle);

    public final native void free(long handle);

    public final native void attachToEngine(long handle, long engine);

    public final native void attachEngine(long handle, long engine, String packIdentity);

    public final native String compose(long handle, String pinyin, int flags, int segment);
}
