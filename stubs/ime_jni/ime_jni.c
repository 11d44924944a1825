/* Stand-in for the native ime_jni library: one JNI entry point per native that the project calls.
 * Each forwards its arguments to the static method of the same name and signature in
 * stubs.imejni (stubs/ime_jni/kotlin), which holds the engine; see README "Stand-ins". */
#include <jni.h>

static jmethodID target(JNIEnv *env, jclass *cls, const char *impl, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, impl);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define ARGS(...) __VA_ARGS__

/* R: return type, T: its Call<T>StaticMethod, B: bridge, I: target class, N: name, S: signature,
 * P: (parameters), ...: the parameter names. A pending exception goes back to the caller. */
#define FWD(R, T, B, I, N, S, P, ...) \
    JNIEXPORT R JNICALL Java_cn_alsano_ime_engine_##B##_##N(JNIEnv *env, jobject self, ARGS P) { \
        jclass cls_; jmethodID m_ = target(env, &cls_, "stubs/imejni/" #I, #N, S); \
        return m_ ? (*env)->CallStatic##T##Method(env, cls_, m_, __VA_ARGS__) : (R) 0; }
#define FWD0(R, T, B, I, N, S) \
    JNIEXPORT R JNICALL Java_cn_alsano_ime_engine_##B##_##N(JNIEnv *env, jobject self) { \
        jclass cls_; jmethodID m_ = target(env, &cls_, "stubs/imejni/" #I, #N, S); \
        return m_ ? (*env)->CallStatic##T##Method(env, cls_, m_) : (R) 0; }
#define VOID(B, I, N, S, P, ...) \
    JNIEXPORT void JNICALL Java_cn_alsano_ime_engine_##B##_##N(JNIEnv *env, jobject self, ARGS P) { \
        jclass cls_; jmethodID m_ = target(env, &cls_, "stubs/imejni/" #I, #N, S); \
        if (m_) (*env)->CallStaticVoidMethod(env, cls_, m_, __VA_ARGS__); }

#define STR "Ljava/lang/String;"
#define STRS "[Ljava/lang/String;"

#define E(R, T, N, S, P, ...) FWD(R, T, NativeBridge, EngineBridge, N, S, P, __VA_ARGS__)
#define EV(N, S, P, ...) VOID(NativeBridge, EngineBridge, N, S, P, __VA_ARGS__)
FWD0(jstring, Object, NativeBridge, EngineBridge, nativeLastError, "()" STR)
E(jlong, Long, nativeEngineNew, "(" STR "I[B)J", (jstring a, jint b, jbyteArray c), a, b, c)
EV(nativeEngineFree, "(J)V", (jlong a), a)
E(jint, Int, nativeUserAttach, "(J" STR STR STR "Z)I", (jlong a, jstring b, jstring c, jstring d, jboolean e), a, b, c, d, e)
EV(nativeUserSetIncognito, "(JZ)V", (jlong a, jboolean b), a, b)
EV(nativeSetPhraseInComplete, "(JZ)V", (jlong a, jboolean b), a, b)
EV(nativeSetCacheGamma, "(JD)V", (jlong a, jdouble b), a, b)
EV(nativeSetRecallFlags, "(JI)V", (jlong a, jint b), a, b)
FWD0(jlong, Long, NativeBridge, EngineBridge, nativeQueryTokenNew, "()J")
EV(nativeQueryTokenCancel, "(J)V", (jlong a), a)
EV(nativeQueryTokenFree, "(J)V", (jlong a), a)
E(jstring, Object, nativeZhInlineMix, "(" STR ")" STR, (jstring a), a)
E(jint, Int, nativeMvfDetect, "(" STR ")I", (jstring a), a)
E(jstring, Object, nativeMvfToUnicode, "(" STR ")" STR, (jstring a), a)
E(jstring, Object, nativeMvfToAndroid, "(" STR ")" STR, (jstring a), a)
E(jstring, Object, nativeMvfToGb2010, "(" STR ")" STR, (jstring a), a)
E(jstring, Object, nativeMvfFromUnicode, "(" STR ")" STR, (jstring a), a)
E(jstring, Object, nativePeekPack, "(" STR STR ")" STR, (jstring a, jstring b), a, b)
E(jstring, Object, nativeUnsealPack, "(" STR STR STR "[B[B)" STR, (jstring a, jstring b, jstring c, jbyteArray d, jbyteArray e), a, b, c, d, e)

#define O(R, T, N, S, P, ...) FWD(R, T, NativeOwnerBridge, OwnerBridge, N, S, P, __VA_ARGS__)
#define OV(N, S, P, ...) VOID(NativeOwnerBridge, OwnerBridge, N, S, P, __VA_ARGS__)
O(jlong, Long, create, "(J" STR ")J", (jlong a, jstring b), a, b)
OV(free, "(J)V", (jlong a), a)
O(jlong, Long, viewRevision, "(J)J", (jlong a), a)
O(jlong, Long, beginNext, "(J)J", (jlong a), a)
O(jlong, Long, prepare, "(JDJJ)J", (jlong a, jdouble b, jlong c, jlong d), a, b, c, d)
O(jlong, Long, publish, "(JJ)J", (jlong a, jlong b), a, b)
O(jlong, Long, finish, "(J)J", (jlong a), a)
O(jlong, Long, finishNext, "(JJ)J", (jlong a, jlong b), a, b)
O(jlongArray, Object, resultSummary, "(J)[J", (jlong a), a)
O(jstring, Object, resultSnapshot, "(J)" STR, (jlong a), a)
O(jstring, Object, resultError, "(J)" STR, (jlong a), a)
OV(resultFree, "(J)V", (jlong a), a)
O(jlong, Long, close, "(J)J", (jlong a), a)
O(jlong, Long, snapshot, "(J)J", (jlong a), a)
O(jlong, Long, updateLexicon, "(JLjava/util/List;)J", (jlong a, jobject b), a, b)
O(jlong, Long, containsWord, "(J" STR ")J", (jlong a, jstring b), a, b)
O(jlong, Long, importUserDict, "(J" STR "[BZ)J", (jlong a, jstring b, jbyteArray c, jboolean d), a, b, c, d)
O(jlong, Long, setFuzzy, "(JZ)J", (jlong a, jboolean b), a, b)
O(jlong, Long, setIncognito, "(JZ)J", (jlong a, jboolean b), a, b)
O(jlong, Long, importSnapshot, "(J" STR "Z)J", (jlong a, jstring b, jboolean c), a, b, c)
O(jlong, Long, unlearn, "(J" STRS ")J", (jlong a, jobjectArray b), a, b)
O(jlong, Long, importSingleWords, "(J" STRS ")J", (jlong a, jobjectArray b), a, b)
O(jlong, Long, loadOverlay, "(J" STR STR ")J", (jlong a, jstring b, jstring c), a, b, c)
O(jlong, Long, unloadOverlay, "(J" STR ")J", (jlong a, jstring b), a, b)
O(jlong, Long, query, "(J)J", (jlong a), a)
OV(queryFree, "(J)V", (jlong a), a)
O(jlong, Long, queryViewRevision, "(J)J", (jlong a), a)
O(jstring, Object, queryComplete, "(J" STR STR "I)" STR, (jlong a, jstring b, jstring c, jint d), a, b, c, d)
O(jstring, Object, queryCorrect, "(J" STR STR "I)" STR, (jlong a, jstring b, jstring c, jint d), a, b, c, d)
O(jstring, Object, queryPredict, "(J" STR "I)" STR, (jlong a, jstring b, jint c), a, b, c)
O(jstring, Object, querySuffixes, "(J)" STR, (jlong a), a)
O(jlong, Long, queryZhAnalyze, "(J" STR "III" STR "IIJ)J", (jlong a, jstring b, jint c, jint d, jint e, jstring f, jint g, jint h, jlong i), a, b, c, d, e, f, g, h, i)
O(jstring, Object, queryZhCompose, "(J" STR "II)" STR, (jlong a, jstring b, jint c, jint d), a, b, c, d)
O(jobjectArray, Object, queryZhPredictWithFlags, "(J[CZIIJ)" STRS, (jlong a, jcharArray b, jboolean c, jint d, jint e, jlong f), a, b, c, d, e, f)
O(jobjectArray, Object, pageRead, "(J)" STRS, (jlong a), a)
OV(pageFree, "(J)V", (jlong a), a)
O(jboolean, Boolean, pageRowSame, "(JIJI)Z", (jlong a, jint b, jlong c, jint d), a, b, c, d)
O(jlong, Long, tokenChoice, "(J" STRS STRS ")J", (jlong a, jobjectArray b, jobjectArray c), a, b, c)
OV(tokenChoiceFree, "(J)V", (jlong a), a)
O(jlong, Long, acceptTokens, "(JJZ)J", (jlong a, jlong b, jboolean c), a, b, c)
O(jlong, Long, traceNew, "(JJJ" STR "IIZ" STR "I" STRS ")J", (jlong a, jlong b, jlong c, jstring d, jint e, jint f, jboolean g, jstring h, jint i, jobjectArray j), a, b, c, d, e, f, g, h, i, j)
OV(traceFree, "(J)V", (jlong a), a)
OV(traceEditTail, "(JI" STR STR ")V", (jlong a, jint b, jstring c, jstring d), a, b, c, d)
O(jlong, Long, tracePublish, "(JJJ[I[I" STRS STRS "[I)J", (jlong a, jlong b, jlong c, jintArray d, jintArray e, jobjectArray f, jobjectArray g, jintArray h), a, b, c, d, e, f, g, h)
O(jlong, Long, publicationAction, "(JI)J", (jlong a, jint b), a, b)
OV(publicationFree, "(J)V", (jlong a), a)
O(jboolean, Boolean, actionSame, "(JJ)Z", (jlong a, jlong b), a, b)
OV(actionFree, "(J)V", (jlong a), a)
O(jlong, Long, traceSelect, "(JJ" STR STR ")J", (jlong a, jlong b, jstring c, jstring d), a, b, c, d)
OV(traceUndoSelect, "(JJ)V", (jlong a, jlong b), a, b)
OV(selectionFree, "(J)V", (jlong a), a)
OV(traceLockSyllable, "(JJI" STR STR ")V", (jlong a, jlong b, jint c, jstring d, jstring e), a, b, c, d, e)
O(jboolean, Boolean, tracePublishSyllables, "(JJJ[I)Z", (jlong a, jlong b, jlong c, jintArray d), a, b, c, d)
O(jlong, Long, traceProspective, "(JIIJ" STR STR STR "II)J", (jlong a, jint b, jint c, jlong d, jstring e, jstring f, jstring g, jint h, jint i), a, b, c, d, e, f, g, h, i)
OV(prospectiveFree, "(J)V", (jlong a), a)
O(jlong, Long, acceptChoice, "(JJJZ)J", (jlong a, jlong b, jlong c, jboolean d), a, b, c, d)

#define C(R, T, N, S, P, ...) FWD(R, T, NativeChineseInputBridge, ChineseInputBridge, N, S, P, __VA_ARGS__)
#define CV(N, S, P, ...) VOID(NativeChineseInputBridge, ChineseInputBridge, N, S, P, __VA_ARGS__)
C(jlong, Long, open, "(" STR STR "[B[B)J", (jstring a, jstring b, jbyteArray c, jbyteArray d), a, b, c, d)
C(jlong, Long, fromEngine, "(J)J", (jlong a), a)
C(jlong, Long, retain, "(J)J", (jlong a), a)
CV(free, "(J)V", (jlong a), a)
CV(attachToEngine, "(JJ)V", (jlong a, jlong b), a, b)
CV(attachEngine, "(JJ" STR ")V", (jlong a, jlong b, jstring c), a, b, c)

FWD(jobjectArray, Object, NativeModelFileBridge, ModelFileBridge, execute, "(I" STR STR STR STR "ZZ" STR "Z)" STRS,
    (jint a, jstring b, jstring c, jstring d, jstring e, jboolean f, jboolean g, jstring h, jboolean i), a, b, c, d, e, f, g, h, i)
