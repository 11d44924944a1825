package app.engine.session

/** Loads ime_jni when first touched, before the native calls that follow. */
internal object NativeLibraryLoader {
    init {
        System.loadLibrary("ime_jni")
    }
}
