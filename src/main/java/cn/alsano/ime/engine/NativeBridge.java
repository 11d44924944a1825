/*
 * Singleton JNI binding to the ime_jni library, whose static initializer loads the library once
 * when the class is first initialized. The methods have no Java bodies, and each call goes
 * straight into native code through INSTANCE. Most of them take a long handle as their first
 * argument; nativeEngineNew returns such a long, and nativeEngineFree takes one back. Query tokens
 * work the same way: nativeQueryTokenNew returns a long that the cancel and free methods accept.
 */
package cn.alsano.ime.engine;

public final class NativeBridge {
    /**
     * This is the only instance, since the constructor is private, so every native call goes
     * through it.
     */
    public static final NativeBridge INSTANCE = new NativeBridge();

    static {
        // Runs before any native method can be called; if the library cannot be found,
        // UnsatisfiedLinkError is thrown from class initialization and the class cannot be used.
        System.loadLibrary("ime_jni");
    }

    private NativeBridge() {
    }

    public final native int nativeMvfDetect(String line);

    public final native String nativeMvfFromUnicode(String line);

    public final native boolean nativeMvfGb2010Load(String path);

    public final native String nativeMvfToAndroid(String bytes);

    public final native String nativeMvfToGb2010(String text);

    public final native String nativeMvfToUnicode(String text);

    public final native String nativeZhInlineMix(String text);

    /**
     * Takes the context as a char array rather than a String and returns a String array; the final
     * long has the same type as the values nativeQueryTokenNew returns.
     */
    public final native String[] nativeZhPredict(long handle, char[] chars, boolean keepLength, int inputCap, long age);

    public final native String[] nativeZhAnalyze(long handle, String text, int max, int caret, int down, String text2, int limit,
                                               int min, long token);

    /**
     * Builds native state from a keymap name, an integer and raw bytes, and returns it as a long,
     * the type the handle parameters of the other methods expect.
     */
    public final native long nativeEngineNew(String keymap, int weights, byte[] data);

    public final native long nativeOverlayCount(long handle);

    public final native long nativeLoadOverlay(long handle, String path, byte[] data);

    public final native boolean nativeUnloadOverlay(long handle, String path);

    public final native void nativeLoadBlocklist(long handle, String path);

    public final native void nativeLoadKeymap(long handle, String path);

    public final native void nativeLoadTranslit(long handle, String path);

    public final native void nativeLoadSuffixTable(long handle, String path);

    public final native void nativeLoadNumBigram(long handle, String path);

    public final native void nativeLoadStemBigram(long handle, String path);

    public final native void nativeSetPhraseInComplete(long handle, boolean value);

    public final native void nativeSetCacheGamma(long handle, double delta);

    public final native String nativeSuffixes(long handle);

    public final native String nativeComplete(long handle, String text, String caretText, int max);

    public final native String nativeCorrect(long handle, String text, String caretText, int max);

    public final native int nativeZhLearnComposition(long handle, String composition, String syllables);

    public final native String nativePredict(long handle, String bytes, int argSize);

    public final native long nativeQueryTokenNew();

    public final native void nativeQueryTokenCancel(long handle);

    public final native void nativeQueryTokenFree(long handle);

    public final native void nativeLearn(long handle, String text, String elapsedMs);

    public final native int nativeLearnCommitted(long handle, String text, String syllables,
                                             String committed, String elapsedMs);

    public final native void nativeUserUnlearn(long handle, String text);

    public final native void nativeUserSetIncognito(long handle, boolean value);

    public final native void nativeUserReset(long handle);

    /**
     * Takes no handle or token, so nothing the caller passes selects which state it reads.
     */
    public final native String nativeTakeChineseQueryProfile();

    public final native int nativeUserAttach(long handle, String path, String user, String password, boolean load);

    public final native void nativeSetRecallFlags(long handle, int value);

    public final native int nativeGetRecallFlags(long handle);

    public final native int nativeUserSave(long handle);

    public final native String nativeUserSnapshot(long handle);

    public final native boolean nativeUserRestoreSnapshot(long handle, String snapshot);

    public final native String nativeUserExport(long handle);

    public final native boolean nativeUserImport(long handle, String json, boolean overwrite);

    public final native String nativePeekPack(String path, String password);

    public final native String nativeUnsealPack(String password, String path, String outDir, byte[] iv, byte[] tag);

    public final native void nativeEngineFree(long handle);

    public final native String nativeBuildIdentity();

    public final native String nativeLastError();

    public final native String nativeVersion();
}
