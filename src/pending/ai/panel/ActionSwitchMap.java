/*
 * Builds a table indexed by LoginState ordinal for switch statements: ordinal 1 maps to case 1,
 * ordinal 0 to case 2, and any other ordinal stays 0.
 */
package ai.panel;

import app.ai.LoginState;

/* Ordinal lookup table for switches over LoginState. */
public abstract class ActionSwitchMap {
    public static final int[] $SwitchMap$app$ai$LoginState;

    static {
        int[] map = new int[LoginState.values().length];
        // A NoSuchFieldError here leaves that slot at 0 instead of failing class setup.
        try {
            LoginState state = LoginState.LOGIN;
            map[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoginState state = LoginState.LOGIN;
            map[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ai$LoginState = map;
    }
}
