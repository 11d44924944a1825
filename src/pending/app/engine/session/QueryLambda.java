package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

import java.util.List;

import collections.ListUtils;
import core.UnitValue;
import drawing.CanvasScope;
import functions.BackspaceListener;
import state.MutableValue;

/**
 * Modes 0 and 1 run a native completion or correction query, where t must be a Long mask. Any
 * other mode resets two MutableValues.
 */
public final class QueryLambda implements BackspaceListener {
    public final Object query;
    public final Object params;
    public final int flags;
    public final int mode;

    @Override
    public final Object invoke(Object t) {
        switch (this.mode) {
            case 0: {
                long mask = (Long) t;
                NativeOwnerBridge bridge = NativeOwnerBridge.INSTANCE;
                // Params are joined with the U+001F unit separator. Parameter values that contain
                // that character would split into extra parameters.
                String joinedParams = ListUtils.joinToString((List) this.params, "\u001F", null, null, null, 62);
                String queryText = (String) this.query;
                return SnapshotParser.parseArray(bridge.queryComplete(mask, queryText, joinedParams, this.flags), false);
            }
            case 1: {
                long mask = (Long) t;
                NativeOwnerBridge bridge = NativeOwnerBridge.INSTANCE;
                String joinedParams = ListUtils.joinToString((List) this.params, "\u001F", null, null, null, 62);
                String queryText = (String) this.query;
                return SnapshotParser.parseArray(bridge.queryCorrect(mask, queryText, joinedParams, this.flags), false);
            }
            default: {
                CanvasScope scope = (CanvasScope) t;
                ((MutableValue) this.query).setValue(this.flags);
                ((MutableValue) this.params).setValue(0.0F);
                return UnitValue.INSTANCE;
            }
        }
    }

    public QueryLambda(String query, List params, int flags, int mode) {
        this.mode = mode;
        this.query = query;
        this.params = params;
        this.flags = flags;
    }

    /**
     * This constructor always produces mode 2.
     */
    public QueryLambda(int flags, MutableValue first, MutableValue second) {
        this.mode = 2;
        this.flags = flags;
        this.query = first;
        this.params = second;
    }
}
