/*
 * Function object whose behaviour depends on mode: it either runs a native completion or
 * correction query and parses the reply into a snapshot array, or resets a pair of Compose states.
 * The constructor used decides which types query and params hold.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

import java.util.List;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Modes 0 and 1 run a native completion or correction query, where t must be a Long mask. Any
 * other mode resets an int and a float state.
 */
public final class QueryLambda implements Function1<Object, Object> {
    /**
     * Holds the query String in modes 0 and 1, or the MutableIntState in mode 2; params likewise
     * holds a List of Strings or the MutableFloatState.
     */
    public final Object query;
    public final Object params;
    /**
     * Holds the query flags in modes 0 and 1; in mode 2 it is the value written back into the int
     * state.
     */
    public final int flags;
    public final int mode;

    @Override
    public final Object invoke(Object t) {
        switch (this.mode) {
            case 0: {
                long mask = (Long) t;
                NativeOwnerBridge bridge = NativeOwnerBridge.INSTANCE;
                String joinedParams = String.join("\u001F", (List<String>) this.params);
                String queryText = (String) this.query;
                return SnapshotParser.INSTANCE.parseArray(bridge.queryComplete(mask, queryText, joinedParams, this.flags), false);
            }
            case 1: {
                long mask = (Long) t;
                NativeOwnerBridge bridge = NativeOwnerBridge.INSTANCE;
                String joinedParams = String.join("\u001F", (List<String>) this.params);
                String queryText = (String) this.query;
                return SnapshotParser.INSTANCE.parseArray(bridge.queryCorrect(mask, queryText, joinedParams, this.flags), false);
            }
            // Mode 2 ignores its argument and returns Unit.
            default: {
                ((MutableIntState) this.query).setIntValue(this.flags);
                ((MutableFloatState) this.params).setFloatValue(0.0F);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Only modes 0 and 1 fit this constructor, because any other mode casts query and params to
     * Compose states.
     */
    public QueryLambda(String query, List params, int flags, int mode) {
        this.mode = mode;
        this.query = query;
        this.params = params;
        this.flags = flags;
    }

    /**
     * Builds the reset variant with mode fixed at 2, so invoke writes flags into the int state and
     * zero into the float state.
     */
    public QueryLambda(int flags, MutableIntState first, MutableFloatState second) {
        this.mode = 2;
        this.flags = flags;
        this.query = first;
        this.params = second;
    }
}
