/*
 * Singleton JNI binding to ime_jni for native objects that are all passed as long values. create
 * returns an owner value that most other methods take. query turns an owner into a query value,
 * which the query methods read and queryFree takes back. prepare, beginNext, finishNext and finish
 * step from a preparation towards a result; resultSnapshot, resultError and resultSummary read
 * that result, and resultFree takes it. Trace, selection, token-choice, publication and page
 * values each have their own free method, and nothing in Java tracks which values have already
 * been freed.
 */
package cn.alsano.ime.engine;

public final class NativeOwnerBridge {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final NativeOwnerBridge INSTANCE = new NativeOwnerBridge();

    static {
        System.loadLibrary("ime_jni");
    }

    private NativeOwnerBridge() {
    }

    /**
     * Takes an engine handle, of the same long type NativeBridge.nativeEngineNew returns, and a
     * path, and returns the owner value the methods below take.
     */
    public final native long create(long engine, String path);

    public final native void free(long owner);

    /**
     * Takes an owner and a bundle handle; the bundle is of the type that publicationAction and
     * publicationFree accept.
     */
    public final native long publish(long owner, long bundle);

    public final native long query(long owner);

    public final native void queryFree(long query);

    public final native int queryRecallFlags(long query);

    public final native String queryPredict(long query, String composition, int limit);

    public final native String queryComplete(long query, String composition, String cursor, int limit);

    public final native String queryCorrect(long query, String composition, String cursor, int limit);

    public final native String[] queryZhPredict(long query, char[] context, boolean documentStart, int limit, long token);

    public final native String[] queryZhPredictWithFlags(long query, char[] context, boolean documentStart, int limit, int flags, long token);

    public final native String queryZhCompose(long query, String normalized, int composition, int cursor);

    public final native long queryViewRevision(long query);

    public final native String queryExport(long query);

    /**
     * Unlike NativeBridge.nativeZhAnalyze, which returns a String array, this returns a long.
     */
    public final native long queryZhAnalyze(long query, String keys, int limit, int offset, int flags,
            String segments, int count, int minConsumed, long token);

    public final native String querySuffixes(long query);

    public final native long queryOverlayCount(long query);

    public final native long publicationAction(long bundle, int action);

    public final native void publicationFree(long bundle);

    public final native long snapshot(long owner);

    /**
     * Takes the budget twice, once as fractional seconds and once as whole milliseconds, plus a
     * query handle; the preparation it returns is what beginNext, finish and prospectiveFree take.
     */
    public final native long prepare(long owner, double budgetSeconds, long budgetMs, long query);

    public final native void prospectiveFree(long preparation);

    public final native long beginNext(long preparation);

    /**
     * Takes the continuation returned by beginNext together with an input handle, so Java can
     * drive the sequence one step at a time.
     */
    public final native long finishNext(long continuation, long input);

    public final native long finish(long preparation);

    public final native String resultSnapshot(long result);

    public final native String resultError(long result);

    public final native long[] resultSummary(long result);

    public final native void resultFree(long result);

    public final native long acceptTokens(long result, long edit, boolean observe);

    public final native long acceptChoice(long result, long scope, long option, boolean observe);

    public final native void actionFree(long action);

    public final native boolean actionSame(long first, long second);

    public final native long viewRevision(long owner);

    public final native long importSnapshot(long owner, String text, boolean overwrite);

    public final native long unlearn(long owner, String[] value);

    public final native long reject(long owner, String value);

    public final native long importSingleWords(long owner, String[] value);

    public final native long updateLexicon(long owner, java.util.List<String> words);

    public final native long importUserDict(long owner, String namespace, byte[] bytes, boolean overwrite);

    public final native long containsWord(long owner, String word);

    public final native long setFuzzy(long owner, boolean enabled);

    public final native long traceNew(long owner, long engine, long snapshot, String composition, int composed, int reset,
            boolean reverse, String configuration, int limit, String[] selection);

    /**
     * Takes several arrays alongside the trace, result and execution handles; Java does not check
     * that their lengths agree.
     */
    public final native long tracePublish(long trace, long result, long execution, int[] starts, int[] counts,
            String[] keys, String[] texts, int[] delays);

    public final native long traceProspective(long trace, int delay, int limit, long result, String composition, String cursor, String context,
            int configuration, int version);

    public final native boolean tracePublishSyllables(long trace, long result, long execution, int[] positions);

    public final native long traceSelect(long trace, long result, String selected, String context);

    public final native void traceUndoSelect(long trace, long result);

    public final native void traceFree(long trace);

    public final native void traceEditTail(long trace, int count, String expected, String replacement);

    public final native void traceLockSyllable(long trace, long result, int position, String expected, String replacement);

    public final native long tokenChoice(long owner, String[] commit, String[] action);

    public final native void tokenChoiceFree(long value);

    public final native void selectionFree(long selection);

    public final native long setPhraseInComplete(long owner, boolean value);

    public final native long setCacheGamma(long owner, double value);

    public final native long setRecallFlags(long owner, int flags);

    public final native long setIncognito(long owner, boolean value);

    public final native long reset(long owner);

    public final native long loadOverlay(long owner, String path, String label);

    public final native long unloadOverlay(long owner, String label);

    public final native long close(long owner);

    /**
     * Returns a page's rows as a String array; pageRowSame compares a row range between two page
     * handles, and pageFree takes the handle back.
     */
    public final native String[] pageRead(long handle);

    public final native boolean pageRowSame(long missingHandle, int offset, long existingHandle, int length);

    public final native void pageFree(long handle);
}
